/*
 * Holds the main activity's session state in a ViewModel, so the connection, controllers, search
 * thread, adapter and menu outlive configuration changes. Fields are package-private and are read
 * and written directly. For example, RemoteDesktopFragment keeps the image zoom matrix in
 * imageScaleMatrixSupp.
 */
package bellero.kacper.MyRemoteDesktop;

import android.app.Dialog;
import android.arch.lifecycle.ViewModel;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.view.Menu;
import android.view.SubMenu;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class MyViewModel extends ViewModel {

    boolean firstLaunch = true;
    ScreenState screenState = ScreenState.NONE;
    boolean isConnected = false;
    ConnectionControl connectionControl = null;
    ConnectionInfo connectionInfo = new ConnectionInfo();
    VolumeControl volumeControl = null;
    MouseControl mouseControl = null;
    ArrayList<CustomAction> customPcAction = null;
    int customActionCount = 0;
    SearchingThread searchingThread = null;
    ArrayAdapter<DiscoveredAddress> connectionListViewAdapter = null;
    Menu mActionBarMenu = null;
    Dialog changingFragmentDialog;
    int screenOrientation = Configuration.ORIENTATION_UNDEFINED;
    boolean shouldSearching = true;
    Matrix imageScaleMatrixSupp = null;
    public long adShowTime;

    public SubMenu restoreMenu(Menu menu) {

        // Rebuilds the PC actions submenu, using each custom action's id as the item id and its
        // name as the title. customPcAction must be non-null for the loop.
        SubMenu subMenu = menu.addSubMenu(R.string.pc_actions);
        for (CustomAction customAction : customPcAction) {
            subMenu.add(0, customAction.getId(), 0, customAction.getName());
        }

        return subMenu;
    }

}
