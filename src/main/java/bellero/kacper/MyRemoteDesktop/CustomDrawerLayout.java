/*
 * A drawer layout that passes every touch to the drawer logic but claims only some of them.
 */
package bellero.kacper.MyRemoteDesktop;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

public class CustomDrawerLayout extends DrawerLayout {
    public CustomDrawerLayout(@NonNull Context context) {
        super(context);
    }

    public CustomDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * super always sees the event, so dragging the drawer still works. The result claims the
     * gesture only near the left edge or while the start drawer shows. For example, a touch at x =
     * 200 with the drawer hidden returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        return event.getX() < 30 || this.isDrawerVisible(Gravity.START);
    }
}
