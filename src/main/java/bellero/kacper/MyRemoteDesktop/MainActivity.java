/*
 * Runs the app's drawer and screens, turns touches that no view takes and the volume keys into
 * mouse, scroll and volume commands sent through the view model's ConnectionControl, and turns
 * connection callbacks into screen changes. onCreate builds the controls only on the view model's
 * first launch; after a recreation it attaches itself to the existing ones, so isConnected,
 * customPcAction, screenState and the action bar menu all live in MyViewModel. Most connection
 * callbacks post their work with runOnUiThread before touching views or the action list.
 * showFragment swaps screens: it sets screenState, rebuilds the action menu and resets the title
 * and system bars before replacing content_frame.
 */
package bellero.kacper.MyRemoteDesktop;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The only activity. Every screen is a fragment in content_frame, chosen in the navigation drawer.
 * The connection and the controls live in MyViewModel, so they outlive recreation; ConnectionControl
 * calls the ConnectionListener side on its own thread.
 */
public class MainActivity extends AppCompatActivity implements ConnectionListener, UiInterface, HelpInterface {
    /**
     * Survives recreation and holds the connection, the controls and the UI state that callbacks
     * and screens share.
     */
    private MyViewModel mViewModel;
    private CustomDrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private View bottomAd;
    private SimpleScreenReceiver screenReceiver;
    /**
     * While true, a double tap on the remote desktop screen switches that screen to scaling mode
     * and clears this flag, so later double taps click; setChangingTouchMode turns it back on.
     */
    private boolean changingTouchMode = true;
    private GestureDetector gestureDetector;
    /** A long press holds the left button until the finger lifts; twoFingerTap lasts until two fingers scroll. */
    private boolean dragging = false, twoFingerTap = false;
    /**
     * Finger position at the previous drag step, in view pixels; onLongPress sets it and each
     * ACTION_MOVE updates it while dragging.
     */
    private float lastX, lastY;
    /**
     * Kept in a field so onDestroy can unregister the same instance; any preference change
     * reapplies all four settings, not just the one that changed.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener settingsListener = (prefs, key) -> applySettings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The controls are made once; after recreation they only get this activity as listener.
        mViewModel = ViewModelProviders.of(this).get(MyViewModel.class);
        if (mViewModel.firstLaunch) {
            mViewModel.firstLaunch = false;
            // The activity is passed in at construction here; the else branch gives the new
            // activity to the same objects instead.
            mViewModel.connectionControl = new ConnectionControl(this);
            mViewModel.mouseControl = new MouseControl();
            mViewModel.volumeControl = new VolumeControl(this);
            // Starts empty; onNewCustomAction fills it and a disconnect empties it.
            mViewModel.customPcAction = new ArrayList<>();
        } else {
            mViewModel.connectionControl.setConnectionListener(this);
            mViewModel.volumeControl.setUiInterface(this);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        bottomAd = findViewById(R.id.bottom_ad);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(item -> {
            showFragment(item.getItemId());
            return true;
        });
        // Reflects the kept connection state, so after a rotation a connected app keeps the video
        // and remote desktop items enabled.
        updateDrawerItems();
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiver = new SimpleScreenReceiver(this);
        // The screen tests rely on these broadcasts reaching onScreenOff and onScreenOn, which
        // pause and resume discovery.
        registerReceiver(screenReceiver, screenFilter);

        // Applied once now because the listener registered next only fires on later changes.
        applySettings();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(settingsListener);
        // Receives every touch from onTouchEvent after that method's own handling of drags and
        // two-finger taps.
        gestureDetector = new GestureDetector(this, new TouchpadListener());

        // After recreation the fragment manager has already restored the shown screen.
        if (savedInstanceState == null) {
            // The help screen opens until act_pref holds pref_help_shown as true; from then on the
            // search screen opens first.
            boolean helpShown = getSharedPreferences("act_pref", MODE_PRIVATE).getBoolean("pref_help_shown", false);
            showFragment(helpShown ? R.id.search_pc_item : R.id.help_item);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver and settings listener belong to this activity instance and are dropped on
        // every destroy, while the connection is closed only when finishing, so a rotation keeps
        // it open.
        unregisterReceiver(screenReceiver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(settingsListener);
        // Leaving the app ends the connection and the network thread with it.
        if (isFinishing()) mViewModel.connectionControl.close();
        super.onDestroy();
    }

    /** The settings screen's values; the defaults are those of res/xml/preferences.xml. */
    private void applySettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Values go straight into the shared controls, so a change takes effect on the next touch
        // or key without reconnecting.
        mViewModel.mouseControl.setScale(prefs.getInt("mouse_control_value_key", 100));
        mViewModel.mouseControl.setScaleScroll(prefs.getInt("scroll_control_value_key", 100));
        mViewModel.volumeControl.setScale(prefs.getInt("volume_control_value_key", 5));
        mViewModel.volumeControl.setEnable(prefs.getBoolean("volume_control_enable_key", true));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the state is restored so the toggle icon matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored in the view model so callbacks arriving later can rebuild the menu; this runs
        // again for each new activity.
        mViewModel.mActionBarMenu = menu;
        restoreActionMenu();
        return true;
    }

    /**
     * Rebuilds the PC actions submenu from the host's actions. The remote desktop screen's menu is
     * its own.
     */
    private void restoreActionMenu() {
        Menu menu = mViewModel.mActionBarMenu;
        // With no menu yet nothing is built, since onCreateOptionsMenu rebuilds it later; on the
        // remote desktop screen the menu is neither cleared nor filled, leaving that fragment's
        // items.
        if (menu == null || mViewModel.screenState == ScreenState.REMOTE_DESKTOP_FRAGMENT_SCREEN) return;
        menu.clear();
        // With no actions the menu simply stays empty after clear.
        if (!mViewModel.customPcAction.isEmpty()) mViewModel.restoreMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens or closes the drawer before any other handling.
        if (drawerToggle.onOptionsItemSelected(item)) return true;
        // The remote desktop screen's item 0 (fullscreen) hides or shows the system bars.
        if (mViewModel.screenState == ScreenState.REMOTE_DESKTOP_FRAGMENT_SCREEN && item.getItemId() == 0) {
            View decorView = getWindow().getDecorView();
            // Toggles on the flag now set: from fullscreen the visibility goes back to 0 with both
            // bars shown, otherwise to sticky immersive with status and navigation bars hidden.
            boolean fullscreen = (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
            decorView.setSystemUiVisibility(fullscreen ? 0 : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            return true;
        }
        // The submenu's own item has no id of its own, so it could match an action's.
        if (!item.hasSubMenu() && mViewModel.screenState != ScreenState.REMOTE_DESKTOP_FRAGMENT_SCREEN) {
            // First action whose id matches wins, so two actions with one id would always send the
            // first; ids that match no action fall through to the default handling.
            for (CustomAction customAction : mViewModel.customPcAction) {
                if (customAction.getId() == item.getItemId()) {
                    mViewModel.connectionControl.performAction(customAction);
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** The screens that need the host's leave are in the drawer only while it gives it. */
    private void updateDrawerItems() {
        Menu menu = navigationView.getMenu();
        ConnectionInfo info = mViewModel.connectionInfo;
        // Each item needs both a live connection and the host's flag; for example connected with
        // isStreamable false leaves video disabled.
        menu.findItem(R.id.video_item).setEnabled(mViewModel.isConnected && info.isStreamable());
        menu.findItem(R.id.remote_desktop_item).setEnabled(mViewModel.isConnected && info.isRemoteDesktopEnable());
    }

    /**
     * Shows the screen of a drawer item in content_frame.
     */
    public void showFragment(int itemId) {
        // The stream is asked for anew each time the video screen opens.
        mViewModel.connectionInfo.setScreenSharingReady(false);
        Fragment fragment;
        // Any id not listed, search_pc_item included, gives the search screen, and itemId is
        // rewritten so the drawer checks that item.
        switch (itemId) {
            case R.id.video_item:
                fragment = new VideoViewFragment();
                mViewModel.screenState = ScreenState.VIDEO_FRAGMENT_SCREEN;
                break;
            case R.id.remote_desktop_item:
                fragment = new RemoteDesktopFragment();
                mViewModel.screenState = ScreenState.REMOTE_DESKTOP_FRAGMENT_SCREEN;
                break;
            case R.id.settings_item:
                fragment = new SettingsFragment();
                mViewModel.screenState = ScreenState.SETTINGS_FRAGMENT_SCREEN;
                break;
            case R.id.help_item:
                fragment = new HelpFragment();
                mViewModel.screenState = ScreenState.HELP_SCREEN;
                break;
            default:
                fragment = new SearchPcFragment();
                mViewModel.screenState = ScreenState.SEARCH_PC_SCREEN;
                itemId = R.id.search_pc_item;
        }
        // Runs after screenState is set, so opening the remote desktop screen leaves the menu to
        // that fragment while other screens get the host's actions back.
        restoreActionMenu();
        // The video and remote desktop screens set a title of their own.
        getSupportActionBar().setTitle(R.string.app_name);
        // Clears fullscreen flags the remote desktop screen may have set.
        getWindow().getDecorView().setSystemUiVisibility(0);
        navigationView.setCheckedItem(itemId);
        // commitAllowingStateLoss lets connection callbacks swap screens even after the state was
        // saved; such a change may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        drawerLayout.closeDrawers();
    }

    /** Back leaves the video screen for the search screen. */
    @Override
    public void onBackPressed() {
        if (mViewModel.screenState == ScreenState.VIDEO_FRAGMENT_SCREEN) showFragment(R.id.search_pc_item);
        else super.onBackPressed();
    }

    /**
     * Null unless the search screen is the one in content_frame, so callbacks update that screen
     * only when it is shown.
     */
    private SearchPcFragment searchPcFragment() {
        Fragment fragment = shownFragment();
        return fragment instanceof SearchPcFragment ? (SearchPcFragment) fragment : null;
    }

    private Fragment shownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    public void nextPage() {
        Fragment fragment = shownFragment();
        // Only the help screen has pages; on any other screen the call does nothing.
        if (fragment instanceof HelpFragment) ((HelpFragment) fragment).nextPage();
    }

    public MyViewModel getmViewModel() {
        return mViewModel;
    }

    public ConnectionInfo getConnectionInfo() {
        return mViewModel.connectionInfo;
    }

    public Menu getActionBarMenu() {
        return mViewModel.mActionBarMenu;
    }

    public void hideBottomAd() {
        bottomAd.setVisibility(View.GONE);
    }

    public void showBottomAd() {
        bottomAd.setVisibility(View.VISIBLE);
    }

    public void setDrawerEnable(boolean enable) {
        drawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setActionBarVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (visible) actionBar.show();
        else actionBar.hide();
    }

    public boolean isChangingTouchModeEnable() {
        return changingTouchMode;
    }

    public void setChangingTouchMode(boolean changingTouchMode) {
        this.changingTouchMode = changingTouchMode;
    }

    /**
     * Flags are cleared at once, so onTouchEvent and onKeyDown stop sending to the PC immediately.
     */
    public void performDisconnect() {
        mViewModel.connectionControl.disconnect();
        mViewModel.isConnected = false;
        mViewModel.connectionInfo.setCmdConnected(false);
    }

    private void showDialog(Dialog dialog) {
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
    }

    /** Sends the code alone when message is null, else the code and the message. */
    public void sendMessageToServer(String code, String message) {
        ConnectionControl.ConnectionRun connectionRun = mViewModel.connectionControl.connectionRun;
        if (message == null) {
            connectionRun.sendMessage(code);
            return;
        }
        try {
            // Only the two-part send declares IOException; on failure the trace is printed and the
            // caller is not told.
            connectionRun.sendMessage(code, message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //--------------------Touchpad and volume keys---------------------------

    /**
     * Touches that no view takes drive the PC's mouse while connected: one finger moves it, a tap
     * clicks, two fingers scroll or, tapped, right-click, and a long press drags.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not connected the gesture detector is not fed either, so no gesture state builds up
        // between connections.
        if (!mViewModel.isConnected) return super.onTouchEvent(event);
        ConnectionControl connection = mViewModel.connectionControl;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // True only with exactly two fingers down; a third finger clears it, and a
                // two-finger scroll clears it in onScroll.
                twoFingerTap = event.getPointerCount() == 2;
                break;
            case MotionEvent.ACTION_MOVE:
                // The gesture detector reports no scrolls after a long press.
                if (dragging) {
                    // Last minus current, the same sign as the detector's scroll distances; a
                    // finger moving from x 100 to 110 gives -10.
                    moveMouse(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // After a long press the lift releases the button pressed in onLongPress;
                // otherwise a two-finger touch that never scrolled clicks MOUSE_3.
                if (dragging) connection.performMouseButtonRelease(ConnectionControl.MOUSE_1);
                else if (twoFingerTap) connection.performMouseButtonClick(ConnectionControl.MOUSE_3);
                // Both flags reset on each final lift so the next touch starts clean.
                dragging = twoFingerTap = false;
                break;
        }
        // Fed after the cases above; always returning true keeps the rest of the gesture coming to
        // this activity.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Distances as the gesture detector gives them: the last position less the new one. */
    private void moveMouse(float distanceX, float distanceY) {
        int x = mViewModel.mouseControl.convertDistance(distanceX);
        int y = mViewModel.mouseControl.convertDistance(distanceY);
        // mouseControl converts each axis to an int; when both come back 0 no move is sent, so
        // tiny jitters cause no traffic.
        if (x != 0 || y != 0) mViewModel.connectionControl.performMouseMove(x, y);
    }

    /**
     * Runs on the main thread inside onTouchEvent and sends mouse commands through the view
     * model's connection.
     */
    private class TouchpadListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mViewModel.connectionControl.performMouseButtonClick(ConnectionControl.MOUSE_1);
            return true;
        }

        /** On the remote desktop screen it can switch to zoom (scaling) mode; elsewhere it clicks again. */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Fragment fragment = shownFragment();
            if (fragment instanceof RemoteDesktopFragment && changingTouchMode) {
                ((RemoteDesktopFragment) fragment).changeScalingModeTo(true);
                setChangingTouchMode(false);
            } else {
                mViewModel.connectionControl.performMouseButtonClick(ConnectionControl.MOUSE_1);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // One finger: the scroll distances move the pointer. Two or more: only the vertical
            // distance scrolls.
            if (e2.getPointerCount() < 2) {
                moveMouse(distanceX, distanceY);
                return true;
            }
            int value = mViewModel.mouseControl.convertScrollDistance(distanceY);
            if (value != 0) {
                // A scroll that sends something means the two fingers were no tap, so the lift
                // will not click MOUSE_3.
                twoFingerTap = false;
                mViewModel.connectionControl.performScroll(value);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // The press is held from here until ACTION_UP releases it; lastX and lastY are the
            // drag's starting point.
            dragging = true;
            lastX = e.getX();
            lastY = e.getY();
            mViewModel.connectionControl.performMouseButtonPress(ConnectionControl.MOUSE_1);
        }
    }

    /** While connected and enabled in the settings, the volume keys change the PC's volume. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        VolumeControl volumeControl = mViewModel.volumeControl;
        // Consumed keys leave the phone's own volume unchanged; other keys, or volume keys while
        // disconnected or disabled, go to the default handling.
        if (mViewModel.isConnected && volumeControl.isEnable()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                volumeControl.increaseVolume();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                volumeControl.decreaseVolume();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //--------------------ConnectionListener---------------------------

    @Override
    public void changeUiDueToDisconnect() {
        // Called from the connection's thread, so every flag, list and view change is posted to
        // the main thread.
        runOnUiThread(() -> {
            mViewModel.isConnected = false;
            mViewModel.connectionInfo.setCmdConnected(false);
            // The actions belong to the ended connection, so they are dropped and the menu rebuilt
            // empty.
            mViewModel.customPcAction.clear();
            restoreActionMenu();
            updateDrawerItems();
            // The search screen updates in place, the video and remote desktop screens go back to
            // search, and help or settings stay as they are.
            SearchPcFragment fragment = searchPcFragment();
            if (fragment != null) fragment.onDisconnected();
            else if (mViewModel.screenState == ScreenState.VIDEO_FRAGMENT_SCREEN
                    || mViewModel.screenState == ScreenState.REMOTE_DESKTOP_FRAGMENT_SCREEN) showFragment(R.id.search_pc_item);
        });
    }

    @Override
    public String getStringg(int id) {
        // Lets the connection side resolve string resources through this activity.
        return getString(id);
    }

    @Override
    public void onActionRemove(String s) {
        runOnUiThread(() -> {
            // Removes the first action whose name equals s; names, not ids, are matched here, and
            // the loop stops right after removing so iteration does not go on over the changed
            // list.
            for (CustomAction customAction : mViewModel.customPcAction) {
                if (customAction.getName().equals(s)) {
                    mViewModel.customPcAction.remove(customAction);
                    break;
                }
            }
            restoreActionMenu();
        });
    }

    /** SearchPcFragment shows the attempt itself. */
    @Override
    public void onConnectingToPC() {
    }

    @Override
    public void onConnectionEstablished(boolean b) {
        // These flags are set on the calling thread before the post, so they are current even when
        // the search screen is not shown.
        ConnectionInfo info = mViewModel.connectionInfo;
        info.setTryingToConnect(false);
        info.setCmdConnected(b);
        mViewModel.isConnected = b;
        runOnUiThread(() -> {
            SearchPcFragment fragment = searchPcFragment();
            if (fragment == null) return;
            // b true reports the connection; false reports a failed attempt as can't connect.
            if (b) fragment.onConnectionEstablished(info);
            else fragment.onCantConnect(info);
        });
    }

    @Override
    public void onConnectionSetupComplete() {
        // Only logs; the setup values themselves arrive through the other callbacks.
        Utilities.pm("Setup complete: " + mViewModel.connectionInfo.getName());
    }

    @Override
    public void onNewCustomAction(CustomAction customAction) {
        runOnUiThread(() -> {
            // Added then rebuilt, so the new action's id becomes a menu item that
            // onOptionsItemSelected can match.
            mViewModel.customPcAction.add(customAction);
            restoreActionMenu();
        });
    }

    @Override
    public void onRemoteDesktopStatusChanged() {
        runOnUiThread(this::updateDrawerItems);
    }

    @Override
    public void onScreenSharingResponse(boolean b) {
        runOnUiThread(() -> {
            // A refusal shows an error and leaves the video screen; an acceptance marks sharing
            // ready, which the next showFragment clears again, and starts playback if the video
            // screen is still shown.
            if (!b) {
                showErrorInDialog(getString(R.string.screen_sharing_cant_start));
                showFragment(R.id.search_pc_item);
                return;
            }
            mViewModel.connectionInfo.setScreenSharingReady(true);
            Fragment fragment = shownFragment();
            if (fragment instanceof VideoViewFragment) ((VideoViewFragment) fragment).startPlayingVideo();
        });
    }

    @Override
    public void onScreenSharingStatusChanged() {
        runOnUiThread(this::updateDrawerItems);
    }

    @Override
    public void showErrorInDialog(String m) {
        // Posted to the main thread, so callers on any thread may use it; the single button only
        // closes the dialog.
        runOnUiThread(() -> showDialog(Utilities.createAlertDialog(this, R.string.error, m,
                R.string.ok, (dialog, which) -> {}, 0, null, 0, null, true)));
    }

    @Override
    public void showServerDisconnectedDialog() {
        runOnUiThread(() -> showDialog(Utilities.createAlertDialog(this, R.string.server_disconnected_title,
                R.string.server_disconnected, R.string.ok, (dialog, which) -> {}, 0, null, 0, null, true)));
    }

    //--------------------UiInterface---------------------------

    @Override
    public void changeSystemVolume(float discreteByPercent) {
        // The value is sent as text after the CHANGE_VOLUME code, for example 0.05 becomes "0.05".
        sendMessageToServer(ConnectionControl.CHANGE_VOLUME, String.valueOf(discreteByPercent));
    }

    /** No discovery while the screen is off; it goes on after, unless a PC is connected. */
    @Override
    public void onScreenOff() {
        // Null when no search has started, and then there is nothing to pause.
        if (mViewModel.searchingThread != null) mViewModel.searchingThread.pauseSearching();
    }

    @Override
    public void onScreenOn() {
        // Not resumed while connected, so discovery stays paused for the whole connection.
        if (mViewModel.searchingThread != null && !mViewModel.isConnected) mViewModel.searchingThread.resumeSearching();
    }
}
