/*
 * A PhotoView with an added scaling-mode flag. RemoteDesktopFragment's touch listener reads the
 * flag to decide whether touches zoom and pan the image or go to the activity. The three
 * constructors cover creation from code and from XML.
 */
package bellero.kacper.MyRemoteDesktop;

import android.content.Context;
import android.util.AttributeSet;

import com.github.chrisbanes.photoview.PhotoView;

public class MyPhotoView extends PhotoView{
    private boolean scalingMode = false;

    public MyPhotoView(Context context) {
        super(context);
    }

    public MyPhotoView(Context context,
                       AttributeSet attr) {
        super(context, attr);
    }

    public MyPhotoView(Context context,
                       AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public void setScalingMode(boolean scalingMode) {
        this.scalingMode = scalingMode;
    }

    public boolean isScalingMode() {
        return scalingMode;
    }
}
