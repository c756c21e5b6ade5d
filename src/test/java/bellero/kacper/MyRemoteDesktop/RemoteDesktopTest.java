/*
 * Opens its own listener on port 8555 and waits for the app's viewer connection once the remote
 * desktop screen opens. The test writes a single length-prefixed PNG frame and expects to see it
 * shown at its width, with no second connection. It then expects the bitmap to survive pause and
 * resume, menu item 1 and a double tap to toggle scaling mode, and menu item 0 to toggle the
 * fullscreen flags.
 */
package bellero.kacper.MyRemoteDesktop;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemoteDesktopTest extends AppTest {

    /** A noisy picture, so that its PNG is larger than one read chunk. */
    private static byte[] frame(int width, int height) throws Exception {
        // Seed 1 makes the same 120 by 90 picture on every run, and random colours keep PNG
        // compression from shrinking it.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) image.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private void doubleTap() {
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            // Down and up carry the same timestamps at 100,200, so each pair is an instant tap.
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 200, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 100, 200, 0));
            // 100 ms between the taps keeps them close together, and the 400 ms afterwards lets
            // any delayed tap handling run before the assertions.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void theHostsFramesAreShownAndChangeModeAndDoubleTapSwitchScaling() throws Exception {
        // Bound before connecting so the app's viewer has somewhere to connect; the 10-second
        // timeout turns a missing connection into a test failure.
        try (ServerSocket rdPort = new ServerSocket(8555, 1, InetAddress.getLoopbackAddress())) {
            rdPort.setSoTimeout(10000);
            connectToHost();
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.remote_desktop_item, 0);
            idle();
            try (Socket viewer = rdPort.accept()) {
                byte[] png = frame(120, 90);
                // Above 8192 bytes, so the app can't receive the frame in one read of that size.
                assertTrue(png.length > 8192);
                DataOutputStream out = new DataOutputStream(viewer.getOutputStream());
                out.writeInt(png.length);
                out.write(png);
                out.flush();
                MyPhotoView image = activity.findViewById(R.id.rdImageView);
                waitFor("the frame", () -> image.getDrawable() instanceof BitmapDrawable);
                assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
                // A second accept must time out within 500 ms: the app is expected to keep using
                // its one viewer connection.
                rdPort.setSoTimeout(500);
                assertThrows(SocketTimeoutException.class, rdPort::accept);

                // Leaving the app and coming back: the shown picture stays drawable until the next frame.
                controller.pause();
                controller.resume();
                Drawable shown = image.getDrawable();
                // Either no picture or a bitmap that has not been recycled passes; a recycled
                // bitmap would fail when drawn.
                assertTrue(shown == null || !((BitmapDrawable) shown).getBitmap().isRecycled());

                Menu menu = activity.getActionBarMenu();
                // Item id 1 is expected to toggle scaling on and then off again.
                menu.performIdentifierAction(1, 0);
                assertTrue(image.isScalingMode());
                menu.performIdentifierAction(1, 0);
                assertFalse(image.isScalingMode());

                doubleTap();
                assertTrue(image.isScalingMode());
                // While scaling mode is on, switching touch mode is expected to be disabled, and
                // it comes back when scaling is turned off.
                assertFalse(activity.isChangingTouchModeEnable());
                doubleTap();
                assertFalse(image.isScalingMode());
                assertTrue(activity.isChangingTouchModeEnable());

                menu.performIdentifierAction(0, 0);
                int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
                assertTrue((ui & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0 && (ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
                menu.performIdentifierAction(0, 0);
                // The second press must clear every system UI flag, not just the two it set.
                assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
            }
        }
    }
}
