/*
 * Stand-in for the PhotoView library, which no registry here serves. It holds only what
 * MyPhotoView and RemoteDesktopFragment call: the image is fitted to the view, and a supplementary
 * matrix (zoom and pan) is applied on top of that fit.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    public void getSuppMatrix(Matrix matrix) {
        matrix.set(suppMatrix);
    }

    public boolean setSuppMatrix(Matrix matrix) {
        suppMatrix.set(matrix);
        applyMatrix();
        return true;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        attacher.setOnDoubleTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before this class's fields exist.
        if (attacher != null) applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    /** Fits the drawable into the view, centred, then applies the supplementary matrix. */
    void applyMatrix() {
        Drawable drawable = getDrawable();
        drawMatrix.reset();
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            drawMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }
}
