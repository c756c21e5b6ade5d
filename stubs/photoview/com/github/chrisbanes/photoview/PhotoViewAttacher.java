/*
 * Stand-in for the PhotoView library's touch handler (see PhotoView.java): a pinch zooms and a
 * drag pans the image through PhotoView's supplementary matrix; double taps go to the listener
 * that PhotoView.setOnDoubleTapListener gives.
 */
package com.github.chrisbanes.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PhotoViewAttacher implements View.OnTouchListener {
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    /**
     * Unlike the library, the constructor never registers this as the view's touch listener.
     */
    PhotoViewAttacher(PhotoView view) {
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom here has no scale limits, unlike the library's clamped range.
                view.suppMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                view.applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) return false;
                view.suppMatrix.postTranslate(-distanceX, -distanceY);
                view.applyMatrix();
                return true;
            }
        });
    }

    void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
