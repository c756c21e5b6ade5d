/*
 * Runs the app end to end in Robolectric: discovery and adding PCs by hand, connecting, either
 * side ending the connection, host errors and pings, reading a frame from a failing stream, and
 * pausing discovery with the screen. Many tests start from connectToHost and then check the search
 * screen's status text and button label, the view model's and ConnectionInfo's flags, and, through
 * host.next, what reached the host.
 */
package bellero.kacper.MyRemoteDesktop;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bellero.kacper.MyRemoteDesktop.connection.InConnection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ConnectionTest extends AppTest {

    /**
     * Status line of the search screen.
     */
    private String status() {
        return ((TextView) activity.findViewById(R.id.search_text_view)).getText().toString();
    }

    /**
     * Label of the search screen's button, which reads Search for PC or Disconnect.
     */
    private String button() {
        return ((Button) activity.findViewById(R.id.refreshButton)).getText().toString();
    }

    /**
     * Opens the add-by-hand dialog, types a name or address and confirms; the latest dialog is
     * taken to be that one.
     */
    private void addByHand(String name) {
        activity.findViewById(R.id.dont_see_device).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.local_ip_address)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void discoveryListsThePcThatAnswersWithTheCount() throws Exception {
        host = new FakeHost("Office PC", false);
        launch(true);
        assertEquals("Office PC", listedPc().getItemAtPosition(0).toString());
        assertEquals("Found 1 PC", status());
    }

    @Test
    public void aPcAddedByHandIsListedAndAnUnknownNameShowsTheFormatError() {
        launch(true);
        ListView list = activity.findViewById(R.id.listView);
        addByHand("localhost");
        waitFor("the PC added", () -> list.getCount() == 1);
        // A PC added by hand is listed as My PC, not by the name typed.
        assertEquals("My PC", list.getItemAtPosition(0).toString());

        addByHand("no-such-host.invalid");
        waitFor("the error", () -> dialogText().equals("Wrong IP address or name format"));
        // The rejected name adds nothing; the list still holds only the first PC.
        assertEquals(1, list.getCount());
    }

    @Test
    public void tappingAPcConnectsAndKeepsTheHostsSetup() throws Exception {
        connectToHost();
        ConnectionInfo info = activity.getConnectionInfo();
        // 8554 and 8555 are the ports connectToHost sent in the setup.
        assertEquals(8554, info.getRtspPort());
        assertEquals(8555, info.getRdPort());
        assertTrue(info.isStreamable());
        assertTrue(info.isCmdConnected());
        assertFalse(info.isTryingToConnect());
        assertEquals("Connected to Office PC", status());
        assertEquals("Disconnect", button());
    }

    @Test
    public void aPcThatRefusesTheConnectionShowsCantConnect() throws Exception {
        host = new FakeHost("Office PC", false);
        launch(true);
        listedPc().performItemClick(null, 0, 0);
        waitFor("the failure", () -> status().equals("Can't connect to Office PC"));
        assertFalse(activity.getmViewModel().isConnected);
    }

    @Test
    public void theDisconnectButtonTellsTheHostAndSearchesAgain() throws Exception {
        connectToHost();
        activity.findViewById(R.id.refreshButton).performClick();
        // The host first receives DISCONNECT and then sees the connection closed.
        assertEquals("DISCONNECT", host.next());
        assertEquals("<closed>", host.next());
        assertFalse(activity.getmViewModel().isConnected);
        assertEquals("Searching…", status());
        assertEquals("Search for PC", button());
    }

    @Test
    public void theHostsDisconnectShowsTheDialogAndResetsTheScreen() throws Exception {
        connectToHost();
        host.send("DISCONNECTED");
        waitFor("the dialog", () -> dialogText().equals("The PC has closed the connection."));
        assertEquals("Disconnected", status());
        assertEquals("Search for PC", button());
        assertFalse(activity.getConnectionInfo().isCmdConnected());
    }

    @Test
    public void aConnectionResetByTheHostShowsTheDialog() throws Exception {
        connectToHost();
        // A reset rather than a message, so the app has to notice the broken connection on its
        // own.
        host.reset();
        waitFor("the dialog", () -> dialogText().equals("The PC has closed the connection."));
        assertFalse(activity.getConnectionInfo().isCmdConnected());
    }

    @Test
    public void aReadErrorInsideALongFrameIsAnError() {
        // The stream holds the int 20000 and 9000 zero bytes, then fails on the next read; readM
        // is expected to throw rather than return what arrived.
        byte[] start = ByteBuffer.allocate(4 + 9000).putInt(20000).array();
        InputStream failing = new SequenceInputStream(new ByteArrayInputStream(start), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("reset");
            }
        });
        assertThrows(IOException.class, () -> new InConnection(failing).readM());
    }

    @Test
    public void connectingAgainWithoutDisconnectKeepsTheNewConnection() throws Exception {
        connectToHost();
        // Connecting again while connected: the host sees the old connection close, then a new
        // handshake whose two later messages are skipped.
        activity.getmViewModel().connectionControl.connectTo(activity.getConnectionInfo());
        assertEquals("<closed>", host.next());
        assertEquals("AVC", host.next());
        host.next();
        host.next();
        // A PONG shows the new connection is the live one, and the empty dialog shows closing the
        // old one was not reported as the host leaving.
        host.send("PING");
        assertEquals("PONG", host.next());
        idle();
        assertEquals("", dialogText());
    }

    @Test
    public void hostErrorsShowTheirTextsAndPingGetsPong() throws Exception {
        connectToHost();
        // Error 1 shows the host's own text, 3 a fixed text and an unlisted number the generic
        // one.
        host.send("ERROR", "1", "Disk full");
        waitFor("the host's text", () -> dialogText().equals("Disk full"));
        host.send("ERROR", "3");
        waitFor("the elevation text", () -> dialogText().equals("The PC needs administrator rights for this."));
        host.send("ERROR", "42");
        waitFor("the unknown error", () -> dialogText().equals("Unknown error"));

        host.send("PING");
        assertEquals("PONG", host.next());
    }

    @Test
    public void screenOffPausesDiscoveryAndScreenOnResumesIt() {
        launch(true);
        SearchingThread thread = activity.getmViewModel().searchingThread;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // WAITING is taken as the sign that pauseSearching took effect.
        waitFor("discovery paused", () -> thread.getState() == Thread.State.WAITING);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Any state other than WAITING counts as resumed.
        waitFor("discovery resumed", () -> thread.getState() != Thread.State.WAITING);
    }

    @Test
    public void screenOnBeforeTheRoundEndsKeepsDiscoveryGoingAndLeavingEndsAPausedSearch() throws Exception {
        host = new FakeHost("Office PC", false);
        launch(true);
        SearchingThread thread = activity.getmViewModel().searchingThread;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Off then on at once must not stop discovery; a second discovery request reaching the
        // host shows it went on.
        waitFor("the next round", () -> host.discoveries.get() >= 2);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor("discovery paused", () -> thread.getState() == Thread.State.WAITING);
        // Leaving the search screen while discovery is paused must still let the thread end within
        // a second.
        activity.showFragment(R.id.help_item);
        idle();
        thread.join(1000);
        assertFalse(thread.isAlive());
    }
}
