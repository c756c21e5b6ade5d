/*
 * Base for the Robolectric tests: before each test discovery is pointed at the loopback address,
 * launch starts MainActivity with the help flag chosen, and after each test the activity is taken
 * down and the host closed. Tests reach a connected state with connectToHost, then use waitFor so
 * work posted by the connection and discovery threads reaches the main looper before checking.
 * idle, dialogText and shown read what the screen holds.
 */
package bellero.kacper.MyRemoteDesktop;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the app starts, with discovery pointed at this machine only.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Set by tests that need a PC to answer; finish closes it.
     */
    protected FakeHost host;

    @Before
    public void pointDiscoveryAtLoopback() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("discovery_address", "127.0.0.1").commit();
    }

    @After
    public void finish() throws IOException {
        // Leaves as a user does, so that no callback of this connection reaches the next test.
        if (controller != null) {
            // Only while connected: performDisconnect disconnects and clears the flags before the
            // activity finishes.
            if (activity.getmViewModel().isConnected) activity.performDisconnect();
            activity.finish();
            controller.pause().stop().destroy();
        }
        if (host != null) host.close();
    }

    protected MainActivity launch(boolean helpShown) {
        RuntimeEnvironment.getApplication().getSharedPreferences("act_pref", 0)
                .edit().putBoolean("pref_help_shown", helpShown).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets startup work posted to the main looper run before the test looks at the screen.
        idle();
        return activity;
    }

    /** Launches past the help, taps the PC that discovery lists and plays the host's setup. */
    protected void connectToHost() throws Exception {
        host = new FakeHost("Office PC", true);
        launch(true);
        listedPc().performItemClick(null, 0, 0);
        // The test expects these three messages, in this order, as the app's first after the tap;
        // host.next returns them one at a time.
        assertEquals("AVC", host.next());
        assertEquals("100", host.next());
        assertEquals("Update link", host.next());
        // C_A is followed by three values, matching CustomAction's name, code and widget flag;
        // SETUP_COMPLETE stands alone at the end.
        host.send("SETUP_RTSP_PORT", "8554", "SETUP_RD_PORT", "8555", "RTSP_SS_ENABLE", "true",
                "REMOTE_DESKTOP_ENABLE", "true", "C_A", "Lock screen", "LOCK", "false", "SETUP_COMPLETE");
        // The remote desktop flag is taken as the sign that the setup was read.
        waitFor("the host's setup", () -> activity.getConnectionInfo().isRemoteDesktopEnable());
    }

    protected ListView listedPc() {
        ListView list = activity.findViewById(R.id.listView);
        // Waits for exactly one entry, so a second answering PC would make this time out.
        waitFor("the PC listed", () -> list.getCount() == 1);
        return list;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; other threads post to it meanwhile. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Ten-second limit, checked after the condition, so a condition that already holds never
        // fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The message of the dialog on show, "" when none is. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is read; an older one still showing is ignored.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : "";
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
