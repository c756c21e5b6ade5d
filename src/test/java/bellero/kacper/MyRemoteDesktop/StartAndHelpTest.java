/*
 * Starts the app with help unseen or already seen and follows the help pages. Finishing help by OK
 * on page 2, or by cancel on page 1, sets the "pref_help_shown" flag and leads to the search
 * screen. While help is shown, the action bar and bottom ad are expected to be hidden. The drawer
 * then switches screens and the view model's screenState with them.
 */
package bellero.kacper.MyRemoteDesktop;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartAndHelpTest extends AppTest {

    private View pageButton(int section, int id) {
        // Pages are told apart only by their "section_number" argument; a page the pager has not
        // created yet ends in the AssertionError below.
        for (Fragment f : shown().getChildFragmentManager().getFragments()) {
            if (f instanceof HelpFragment.PlaceholderFragment && f.getArguments().getInt("section_number") == section)
                return f.getView().findViewById(id);
        }
        throw new AssertionError("no help page " + section);
    }

    private boolean helpSeen() {
        // Mode 0 is MODE_PRIVATE, and the default of false means help counts as unseen until the
        // app writes the flag.
        return activity.getSharedPreferences("act_pref", 0).getBoolean("pref_help_shown", false);
    }

    @Test
    public void firstLaunchShowsHelpWhoseOkButtonsLeadToTheSearchScreen() {
        launch(false);
        assertTrue(shown() instanceof HelpFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_ad).getVisibility());

        pageButton(1, R.id.h_button_ok).performClick();
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        // OK on page 1 only moves the pager to page 2 and does not yet count as having seen help.
        assertFalse(helpSeen());

        pageButton(2, R.id.h_button_ok).performClick();
        idle();
        assertTrue(shown() instanceof SearchPcFragment);
        assertTrue(helpSeen());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_ad).getVisibility());

        // The help pages went with the help: a new start of the activity restores none of them.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(shown() instanceof SearchPcFragment);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void cancelOnTheFirstPageShowsTheNeedHelpDialogThenTheSearchScreen() {
        launch(false);
        pageButton(1, R.id.h_button_cancel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The flag is already set while the dialog is showing, before the user answers it.
        assertTrue(helpSeen());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown() instanceof SearchPcFragment);
    }

    @Test
    public void laterLaunchOpensTheSearchScreenAndTheDrawerSwitchesScreens() {
        launch(true);
        assertTrue(shown() instanceof SearchPcFragment);

        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.help_item, 0);
        idle();
        assertTrue(shown() instanceof HelpFragment);
        assertEquals(ScreenState.HELP_SCREEN, activity.getmViewModel().screenState);

        nav.getMenu().performIdentifierAction(R.id.search_pc_item, 0);
        idle();
        assertTrue(shown() instanceof SearchPcFragment);
        assertEquals(ScreenState.SEARCH_PC_SCREEN, activity.getmViewModel().screenState);
    }
}
