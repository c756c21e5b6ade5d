/*
 * Drives MainActivity on the Robolectric main looper for a set time and prints a text rendering of
 * its window, and of every dialog still showing, only when that rendering changes. describe walks
 * the view tree depth first, writing button labels in brackets, non-empty texts, and images by
 * resource name or by size, and skips hidden views and a closed drawer.
 */
package bellero.kacper.MyRemoteDesktop;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric, as the launcher would: MainActivity runs for
 * -Dlaunch.seconds (10 by default) and what its screen shows is printed whenever it changes.
 * Discovery asks 127.0.0.1 only. -Dlaunch.helpShown=true starts it as a later launch, after the
 * help was seen. Not a test: the default test run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the value is stored before the activity starts and reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("discovery_address", "127.0.0.1").commit();
        if (Boolean.getBoolean("launch.helpShown"))
            app.getSharedPreferences("act_pref", 0).edit().putBoolean("pref_help_shown", true).commit();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Integer.getInteger reads a system property; -Dlaunch.seconds=30 gives an end 30000 ms
        // from now.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launch.seconds", 10);
        String last = "";
        while (System.currentTimeMillis() < end) {
            // Runs the work other threads posted to the main looper; without it runOnUiThread
            // callbacks would never run here.
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder screen = new StringBuilder();
            describe(controller.get().getWindow().getDecorView(), screen);
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing()) describe(dialog.getWindow().getDecorView(), screen.append("dialog:"));
            // Compared with the previous rendering, so a screen that stays the same prints once.
            if (!screen.toString().equals(last)) System.out.println("screen:" + screen);
            last = screen.toString();
            Thread.sleep(100);
        }
        // Takes the activity through to onDestroy so its receiver and listener are unregistered.
        controller.pause().stop().destroy();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        // A closed drawer's NavigationView can still report itself visible, so its DrawerLayout
        // parent is asked whether it is open.
        if (view instanceof NavigationView && !((DrawerLayout) view.getParent()).isDrawerOpen(view)) return;
        if (view instanceof Button) out.append(" [").append(((Button) view).getText()).append("]");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(" ").append(((TextView) view).getText());
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable image = ((ImageView) view).getDrawable();
            // The resource the drawable was loaded from, 0 or less when it came from none; then
            // its size is printed instead, for example 48x48 image.
            int resId = shadowOf(image).getCreatedFromResId();
            out.append(" (").append(resId > 0 ? view.getResources().getResourceEntryName(resId)
                    : image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight() + " image").append(")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
