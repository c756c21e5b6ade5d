/*
 * Checks the action-bar submenu built from the host's C_A frames. "Mute" joins an action that is
 * already listed, and tapping it sends P_A followed by its code. A_REMOVE removes an action by its
 * name, the list survives a recreated activity, and the refresh button empties the menu.
 */
package bellero.kacper.MyRemoteDesktop;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PcActionsTest extends AppTest {

    private Menu menu() {
        return activity.getActionBarMenu();
    }

    @Test
    public void theHostsActionsAreInTheMenuAndTappingOneSendsItsCode() throws Exception {
        connectToHost();
        host.send("C_A", "Mute", "MUTE", "true");
        waitFor("both actions", () -> menu().size() == 1 && menu().getItem(0).getSubMenu().size() == 2);
        MenuItem header = menu().getItem(0);
        assertEquals("PC actions", header.getTitle().toString());
        SubMenu actions = header.getSubMenu();
        assertEquals("Lock screen", actions.getItem(0).getTitle().toString());

        // The header is expected to go unhandled and to send nothing, so the next two frames read
        // belong to the Mute tap.
        assertFalse(activity.onOptionsItemSelected(header));
        activity.onOptionsItemSelected(actions.getItem(1));
        assertEquals("P_A", host.next());
        assertEquals("MUTE", host.next());

        host.send("A_REMOVE", "Lock screen");
        waitFor("the action removed", () -> menu().getItem(0).getSubMenu().size() == 1);
        assertEquals("Mute", menu().getItem(0).getSubMenu().getItem(0).getTitle().toString());

        // A new activity must still list Mute without the host sending it again.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("Mute", menu().getItem(0).getSubMenu().getItem(0).getTitle().toString());

        activity.findViewById(R.id.refreshButton).performClick();
        assertEquals(0, menu().size());
    }
}
