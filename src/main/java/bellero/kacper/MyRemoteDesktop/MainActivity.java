package bellero.kacper.MyRemoteDesktop;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

/**
 * The only activity. Every screen is a fragment in content_frame, chosen in the navigation drawer.
 * The connection and the controls live in MyViewModel, so they outlive recreation; ConnectionControl
 * calls the ConnectionListener side on its own thread.
 */
public class MainActivity extends AppCompatActivity implements ConnectionListener, UiInterface, HelpInterface {
    private MyViewModel mViewModel;
    private CustomDrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private View bottomAd;
    private SimpleScreenReceiver screenReceiver;
    private boolean changingTouchMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The controls are made once; after recreation they only get this activity as listener.
        mViewModel = ViewModelProviders.of(this).get(MyViewModel.class);
        if (mViewModel.firstLunch) {
            mViewModel.firstLunch = false;
            mViewModel.connectionControl = new ConnectionControl(this);
            mViewModel.mouseControl = new MouseControl();
            mViewModel.volumeControl = new VolumeControl(this);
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
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiver = new SimpleScreenReceiver(this);
        registerReceiver(screenReceiver, screenFilter);

        // After recreation the fragment manager has already restored the shown screen.
        if (savedInstanceState == null) {
            boolean helpShown = getSharedPreferences("act_pref", MODE_PRIVATE).getBoolean("pref_help_shown", false);
            showFragment(helpShown ? R.id.search_pc_item : R.id.help_item);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(screenReceiver);
        // Leaving the app ends the connection and the network thread with it.
        if (isFinishing()) {
            if (mViewModel.isConnected) performDisconnect();
            mViewModel.connectionControl.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mViewModel.mActionBarMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Shows the screen of a drawer item in content_frame.
     */
    public void showFragment(int itemId) {
        Fragment fragment;
        switch (itemId) {
            case R.id.help_item:
                fragment = new HelpFragment();
                mViewModel.screenState = ScreenState.HELP_SCREEN;
                break;
            default:
                fragment = new SearchPcFragment();
                mViewModel.screenState = ScreenState.SEARCH_PC_SCREEN;
                itemId = R.id.search_pc_item;
        }
        navigationView.setCheckedItem(itemId);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        drawerLayout.closeDrawers();
    }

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

    public void performDisconnect() {
        mViewModel.connectionControl.disconnect();
        mViewModel.isConnected = false;
        mViewModel.connectionInfo.setCmdConnected(false);
    }

    private void showDialog(Dialog dialog) {
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
    }

    public void sendMessageToServer(String code, String message) {
    }

    //--------------------ConnectionListener---------------------------

    @Override
    public void changeUiDueToDisconnect() {
        runOnUiThread(() -> {
            mViewModel.isConnected = false;
            mViewModel.connectionInfo.setCmdConnected(false);
            SearchPcFragment fragment = searchPcFragment();
            if (fragment != null) fragment.onDisconnected();
            else if (mViewModel.screenState == ScreenState.VIDEO_FRAGMENT_SCREEN
                    || mViewModel.screenState == ScreenState.REMOTE_DESKTOP_FRAGMENT_SCREEN) showFragment(R.id.search_pc_item);
        });
    }

    @Override
    public String getStringg(int id) {
        return getString(id);
    }

    @Override
    public void onActionRemove(String s) {
    }

    @Override
    public void onConnectingToPC() {
    }

    @Override
    public void onConnectionEstablished(boolean b) {
        ConnectionInfo info = mViewModel.connectionInfo;
        info.setTryingToConnect(false);
        info.setCmdConnected(b);
        mViewModel.isConnected = b;
        runOnUiThread(() -> {
            SearchPcFragment fragment = searchPcFragment();
            if (fragment == null) return;
            if (b) fragment.onConnectionEstablished(info);
            else fragment.onCantConnect(info);
        });
    }

    @Override
    public void onConnectionSetupComplete() {
        Utilities.pm("Setup complete: " + mViewModel.connectionInfo.getName());
    }

    @Override
    public void onNewCustomAction(CustomAction customAction) {
    }

    @Override
    public void onRemoteDesktopStatusChanged() {
    }

    @Override
    public void onScreenSharingResponse(boolean b) {
    }

    @Override
    public void onScreenSharingStatusChanged() {
    }

    @Override
    public void showErrorInDialog(String m) {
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
    }

    /** No discovery while the screen is off; it goes on after, unless a PC is connected. */
    @Override
    public void onScreenOff() {
        if (mViewModel.searchingThread != null) mViewModel.searchingThread.pauseSearching();
    }

    @Override
    public void onScreenOn() {
        if (mViewModel.searchingThread != null && !mViewModel.isConnected) mViewModel.searchingThread.resumeSearching();
    }
}
