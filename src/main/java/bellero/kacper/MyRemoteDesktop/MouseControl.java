/*
 * Turns raw touch deltas into whole pointer and scroll steps, scaled by percentage settings.
 * Fractions are accumulated until a threshold is crossed.
 */
package bellero.kacper.MyRemoteDesktop;

import android.graphics.Point;

public class MouseControl {

    public static final int MIN_VALUE = 1, MAX_VALUE = 500;

    private float scrollDistance = 0, moveDistance = 0,
            scale, scaleScroll;
    private Point mousePos;

    MouseControl() {
        mousePos = new Point(0, 0);
    }

    public int convertDistance(float val) {
        moveDistance += val;

        // Worked example at scale 1.5: deltas of 0.6 and then 0.6 return 0 and then round(-1.8) =
        // -2, and the second call resets the sum. The sign is inverted.
        int x = Math.round(moveDistance * (-1) * scale);

        if (Math.abs(moveDistance) > 1) {
            moveDistance = 0;
            return x;
        }
        return 0;

    }

    public void setScale(int scale) {
        this.scale = scale / 100.0f;
    }

    public void setScaleScroll(int scrollScale) {
        this.scaleScroll = scrollScale / 100.0f;
    }

    public int convertScrollDistance(float val) {
        scrollDistance += val;

        int x = Math.round(scrollDistance * scaleScroll);

        // The threshold applies to the rounded result. At scale 1.0, a sum of 1.2 returns 0, and a
        // sum of 2.1 returns 2.
        if (Math.abs(x) > 1) {
            scrollDistance = 0;
            return x;
        }
        return 0;
    }

    public Point getPos() {
        return mousePos;
    }
}
