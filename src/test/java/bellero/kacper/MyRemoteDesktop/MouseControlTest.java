/*
 * Calls MouseControl's conversions directly, without an activity. At a speed of 150 it expects
 * fractional moves to build up and come back as whole, sign-inverted pixels; at a scroll scale of
 * 50 it expects small scrolls to be held back until their scaled value passes one.
 */
package bellero.kacper.MyRemoteDesktop;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MouseControlTest {

    @Test
    public void movesAddUpUntilOverOnePixelThenComeBackScaledAndInverted() {
        MouseControl mouse = new MouseControl();
        mouse.setScale(150);
        assertEquals(0, mouse.convertDistance(0.6f));
        assertEquals(-2, mouse.convertDistance(0.6f));
        assertEquals(0, mouse.convertDistance(-0.6f));
        assertEquals(15, mouse.convertDistance(-9.4f));
    }

    @Test
    public void scrollsWaitUntilTheScaledValueIsOverOne() {
        MouseControl mouse = new MouseControl();
        mouse.setScaleScroll(50);
        assertEquals(0, mouse.convertScrollDistance(2));
        assertEquals(2, mouse.convertScrollDistance(2));
        assertEquals(0, mouse.convertScrollDistance(-3));
    }
}
