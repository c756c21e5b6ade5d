/*
 * Feeds made-up multi-touch events to the activity over the search screen and decodes the mouse
 * datagrams that FakeHost keeps. Swipes become moves, taps left clicks, two-finger taps right
 * clicks, and a one-second hold a press, move and release drag. Two fingers moving become a
 * scroll, sent both as a datagram and as command frames. Volume keys are expected to send
 * CHANGE_VOLUME frames until the preference turns them off. The settings' mouse speed scales later
 * moves, and fifty moves must not leak file descriptors.
 */
package bellero.kacper.MyRemoteDesktop;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.NumberPicker;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TouchpadVolumeSettingsTest extends AppTest {
    /**
     * Pointer index 1 shifted into the action's index bits, so ACTION_POINTER_DOWN | SECOND says
     * the second finger went down.
     */
    private static final int SECOND = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private long downTime;

    /** A touch on the search screen's free area, one x,y pair a finger. */
    private void touch(int action, float... xy) {
        // Every event of a gesture reuses the down time of its ACTION_DOWN, as MotionEvent
        // expects.
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        // A trailing odd coordinate is dropped by the integer division.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // After the coordinates come metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void swipe(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, 100, 400);
        // The whole move comes in one event, so it arrives as a single move datagram.
        touch(MotionEvent.ACTION_MOVE, 100 + dx, 400 + dy);
        touch(MotionEvent.ACTION_UP, 100 + dx, 400 + dy);
    }

    /** The datagram's code, then its ints at 10 and 14 (move) or its button (click, press, release). */
    private String nextMouse() throws InterruptedException {
        // ByteBuffer reads big-endian ints; for example, a 30,-20 swipe decodes to "M_M 30 -20".
        ByteBuffer datagram = ByteBuffer.wrap(host.nextDatagram());
        String code = new String(datagram.array(), 0, 3);
        if (code.equals("M_M")) return code + " " + datagram.getInt(10) + " " + datagram.getInt(14);
        if (code.equals("M_S")) return code + " " + datagram.getInt(10);
        return code + " " + new String(datagram.array(), 10, 3);
    }

    @Test
    public void swipesMoveTapsClickAndALongPressDrags() throws Exception {
        connectToHost();
        swipe(30, -20);
        // At the default speed the move is expected to arrive unscaled.
        assertEquals("M_M 30 -20", nextMouse());

        touch(MotionEvent.ACTION_DOWN, 100, 400);
        touch(MotionEvent.ACTION_UP, 100, 400);
        assertEquals("M_C M_1", nextMouse());

        touch(MotionEvent.ACTION_DOWN, 100, 400);
        touch(MotionEvent.ACTION_POINTER_DOWN | SECOND, 100, 400, 200, 400);
        touch(MotionEvent.ACTION_POINTER_UP | SECOND, 100, 400, 200, 400);
        touch(MotionEvent.ACTION_UP, 100, 400);
        assertEquals("M_C M_3", nextMouse());

        touch(MotionEvent.ACTION_DOWN, 100, 400);
        // Holding the finger for one second of main-looper time must produce a press on its own,
        // before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("M_P M_1", nextMouse());
        touch(MotionEvent.ACTION_MOVE, 140, 410);
        assertEquals("M_M 40 10", nextMouse());
        touch(MotionEvent.ACTION_UP, 140, 410);
        assertEquals("M_R M_1", nextMouse());
    }

    @Test
    public void manyMovesLeaveNoSocketOpen() throws Exception {
        connectToHost();
        // Counts this process's open descriptors through /proc/self/fd, which exists on Linux. A
        // slack of 10 allows unrelated files, while 50 leaked sockets would fail the check.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            swipe(2, 0);
            nextMouse();
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void twoFingersMovingScrollAndAreNoRightClick() throws Exception {
        connectToHost();
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN | SECOND, 100, 300, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 100, 360, 200, 360);
        touch(MotionEvent.ACTION_POINTER_UP | SECOND, 100, 360, 200, 360);
        touch(MotionEvent.ACTION_UP, 100, 360);
        // A 60-pixel move down is expected to come out as -60, sent as a datagram and then again
        // as the two command frames.
        assertEquals("M_S -60", nextMouse());
        assertEquals("M_S", host.next());
        assertEquals("-60", host.next());
        idle();
        // After idling, no click datagram may follow, so lifting two fingers after a scroll is not
        // a right click.
        assertTrue(host.datagrams.isEmpty());
    }

    @Test
    public void volumeKeysChangeThePcsVolumeBySetStepOnlyWhenEnabled() throws Exception {
        connectToHost();
        // true means the app consumed the key; after the preference is off, the false below leaves
        // the key to the system.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("CHANGE_VOLUME", host.next());
        assertEquals("0.05", host.next());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals("CHANGE_VOLUME", host.next());
        assertEquals("-0.05", host.next());

        // commit writes synchronously, so the next key press already sees the change.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("volume_control_enable_key", false).commit();
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void aNewMouseSpeedInTheSettingsScalesTheNextMove() throws Exception {
        connectToHost();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings_item, 0);
        idle();
        SettingsFragment settings = (SettingsFragment) shown();
        settings.findPreference("mouse_control_value_key").performClick();
        idle();
        DialogFragment dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag("number_picker_dialog");
        NumberPicker picker = dialog.getDialog().findViewById(R.id.edit);
        assertEquals(500, picker.getMaxValue());
        // 250 means 250 percent: the 30,-20 swipe below becomes 75,-50.
        picker.setValue(250);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Goes back to the search screen, whose free area the swipe touches.
        activity.showFragment(R.id.search_pc_item);
        idle();

        swipe(30, -20);
        assertEquals("M_M 75 -50", nextMouse());
    }
}
