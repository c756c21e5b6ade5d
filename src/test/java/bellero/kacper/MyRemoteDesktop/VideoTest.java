/*
 * Uses Robolectric's ShadowMediaPlayer in place of the real player and registers the RTSP address
 * with a 1000 ms duration and no preparation delay. In landscape the video screen is expected to
 * send RTSP_V_R and to start a player on that address after RTSP_V_OK. It must start a new player
 * once the surface is made anew, and send RTSP_UL when the user leaves with back. RTSP_V_BAD must
 * lead back to the search screen with an error dialog.
 */
package bellero.kacper.MyRemoteDesktop;

import android.support.design.widget.NavigationView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {
    private static final DataSource STREAM = DataSource.toDataSource("rtsp://127.0.0.1:8554");

    private void openVideo() {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.video_item, 0);
        idle();
    }

    @Test
    public void inLandscapeTheVideoScreenAsksOnceForTheStreamAndPlaysTheHostsAddress() throws Exception {
        ShadowMediaPlayer.addMediaInfo(STREAM, new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of each newly created player, so player[0] always holds the newest; a
        // one-element array because a lambda can only capture effectively final locals.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        connectToHost();
        openVideo();
        assertTrue(shown() instanceof VideoViewFragment);

        // The fragment has asked for landscape: the device turns and the activity is made anew.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("RTSP_V_R", host.next());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so the test tells each registered callback itself
        // that the surface exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);

        host.send("RTSP_V_OK");
        waitFor("the player started", () -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(STREAM, player[0].getDataSource());

        // The user leaves the app and comes back: the surface goes and is made anew.
        ShadowMediaPlayer first = player[0];
        controller.pause().stop();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        controller.restart().resume();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        waitFor("a new player started", () -> player[0] != first && player[0].getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(STREAM, player[0].getDataSource());

        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof SearchPcFragment);
        assertEquals("RTSP_UL", host.next());
    }

    @Test
    public void aRefusedStreamShowsTheErrorAndTheSearchScreen() throws Exception {
        // Landscape is set before connecting, so opening the screen sends the request without a
        // recreate.
        RuntimeEnvironment.setQualifiers("+land");
        connectToHost();
        openVideo();
        assertEquals("RTSP_V_R", host.next());
        host.send("RTSP_V_BAD");
        waitFor("the search screen", () -> shown() instanceof SearchPcFragment);
        assertEquals("The PC can't start screen sharing.", dialogText());
    }
}
