/*
 * Lists computers found on the local network and lets the user connect to one or disconnect. A
 * SearchingThread kept in the shared view model outlives the fragment and hands each found address
 * to onPcFind on the UI thread. onPcFind skips addresses already listed, and onPcDiscover updates
 * the count. The lifecycle order matters: onActivityCreated pulls connection state and the adapter
 * from the view model, onStart wires listeners and picks the status shown, onResume starts or
 * resumes searching and attaches the adapter, onPause saves the adapter and pauses searching, and
 * onDestroy stops the thread. A hostname the user types is resolved off the UI thread by
 * NetAsyncTask and fed into the same onPcFind path.
 */
package bellero.kacper.MyRemoteDesktop;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.UnknownHostException;

import pl.droidsonroids.gif.GifImageView;

public class SearchPcFragment extends Fragment implements PcFindListener {
    private ListView listView;
    private ArrayAdapter<DiscoveredAddress> listViewAdapter;
    private TextView statusTextView;
    private Button refreshButton;
    private GifImageView imageView;

    /**
     * Both objects belong to the view model, so connection state stays the same across fragment
     * instances.
     */
    private ConnectionInfo connectionInfo;
    private ConnectionControl connControl;

    private MyViewModel myViewModel;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_pc_content, container, false);
        refreshButton = rootView.findViewById(R.id.refreshButton);
        statusTextView = rootView.findViewById(R.id.search_text_view);
        imageView = rootView.findViewById(R.id.gifView);
        listView = rootView.findViewById(R.id.listView);
        rootView.findViewById(R.id.dont_see_device).setOnClickListener(v ->
                askForLocalIPAddress()
        );
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be MainActivity, because its view model holds the state that
        // outlives this fragment.
        myViewModel = ((MainActivity)getActivity()).getmViewModel();

        connectionInfo = myViewModel.connectionInfo;
        connControl = myViewModel.connectionControl;

        // Reuses the adapter saved by an earlier instance in onPause, so the found computers stay
        // listed after the fragment is recreated; otherwise it starts with an empty list.
        listViewAdapter = myViewModel.connectionListViewAdapter;
        if(myViewModel.connectionListViewAdapter == null)
            listViewAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.listview_simple_row);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A row tap drops any current command connection first, so only one connection exists at a
        // time, then stores the chosen address and name in the shared connectionInfo before
        // connecting.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            MainActivity mainActivity = (MainActivity)getActivity();

            if(connectionInfo.isCmdConnected()){
                mainActivity.performDisconnect();
                mainActivity.changeUiDueToDisconnect();
            }

            DiscoveredAddress address = (DiscoveredAddress) parent.getItemAtPosition(position);
            changeStatusText(getString(R.string.trying_to_connect_to, address.getName()));

            connectionInfo.setAddress(address.getAddress());
            connectionInfo.setName(address.getName());

            connControl.connectTo(connectionInfo);
            mainActivity.onConnectingToPC();
        });

        // A dialog left open in the view model while fragments were being switched is closed once
        // this fragment is visible.
        Dialog dialog = myViewModel.changingFragmentDialog;
        if(dialog != null) {
            dialog.dismiss();
            Log.d("CONTROL", "Closing dialog");
        }

        if(myViewModel.isConnected){
            changeRefreshButtonToDisconnectButton();
            changeImageAsGifTo(R.drawable.conn_good);
            changeStatusText(getString(R.string.connected_to, connectionInfo.getName()));
        } else {
            refreshButton.setOnClickListener(v -> searchForPC());
            // shouldSearching asks for a fresh search on this start only; it is reset to false at
            // the end of onStart.
            if(myViewModel.shouldSearching) {
                searchForPC();
            } else if(!myViewModel.connectionListViewAdapter.isEmpty()){
                changeImageAsGifTo(R.drawable.conn_searching);
                changeRefreshButtonToSearchButton();
                changeStatusText(getString(R.string.found_number_pc,
                        myViewModel.connectionListViewAdapter.getCount()));
            } else {
                changeImageAsGifTo(R.drawable.conn_bad);

                // With an empty list, the text tells apart a connection attempt in progress, no
                // address ever chosen (address still null), and an address that was chosen and
                // then lost.
                if(myViewModel.connectionInfo.isTryingToConnect())
                    changeStatusText(getString(R.string.trying_to_connect_to, myViewModel.connectionInfo.getName()));
                else if(myViewModel.connectionInfo.getAddress() == null)
                    changeStatusText(getString(R.string.cant_find_connection));
                else
                    changeStatusText(getString(R.string.disconnected));
            }
        }

        myViewModel.shouldSearching = false;
    }

    @Override
    public void onPause() {
        // The adapter is saved before the list view lets go of it, so the next onActivityCreated
        // can reuse its rows.
        myViewModel.connectionListViewAdapter = listViewAdapter;
        myViewModel.searchingThread.pauseSearching();
        listView.setAdapter(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The thread is running before the adapter is reattached; results posted in between are
        // added to the same adapter.
        startSearchingThread();
        listView.setAdapter(listViewAdapter);
        super.onResume();
    }

    /**
     * A stored thread that still reports isWorking is resumed; one whose loop has ended (work
     * false) is replaced by a new thread, which is then saved in the view model.
     */
    private void startSearchingThread(){
        SearchingThread searchingThread = myViewModel.searchingThread;
        // SearchingThread needs an Activity to post results on the UI thread, so nothing starts
        // while the fragment is detached.
        if(getActivity() == null) return;

        if(searchingThread != null){
            if(searchingThread.isWorking())
                searchingThread.resumeSearching();
            else
                searchingThread = null;
        }

        if(searchingThread == null) {
            searchingThread = new SearchingThread(getActivity(), this);
            searchingThread.start();
            myViewModel.searchingThread = searchingThread;
        }
    }


    /**
     * Shows dialog which asks user for pc local ip address
     */
    private void askForLocalIPAddress(){
        AlertDialog.Builder builder = Utilities
                .getAlertDialogBuilder(getActivity(), R.layout.type_computer_ip_dialog);
        final AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.provide_local_ip_address_title);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog1, which) -> {
            // getString below needs the fragment to be attached, so a click that arrives after
            // detaching does nothing.
            if(!isAdded()) return;
            try {
                EditText ipEditText = dialog.findViewById(R.id.local_ip_address);
                String hostname = ipEditText.getText().toString();
                // The host is resolved in the background because getByName may perform a DNS
                // lookup. The result is added under the my_pc name, or an error dialog is shown.
                new NetAsyncTask(hostname, this, getString(R.string.my_pc)).execute();
            } finally {
                dialog.dismiss();
            }
        });
        // The cancel button needs no work of its own; the dialog closes when either button is
        // clicked.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog12, which) -> {

        });
        dialog.show();

        // The window is only available once show has run, so its background is set afterwards.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_bg);
        }
    }


    @Override
    public boolean onPcFind(DiscoveredAddress address) {
        // Scans the rows and compares addresses. A duplicate returns false, so the caller does not
        // raise its count: with two rows listed, a third address equal to the first returns false
        // and the count stays 2. This runs on the UI thread, posted from SearchingThread and
        // called from NetAsyncTask.onPostExecute.
        final int SIZE = listViewAdapter.getCount();
        for(int i=0;i<SIZE;i++){
            DiscoveredAddress o = listViewAdapter.getItem(i);
            if(o == null) continue;
            if(o.getAddress().equals(address.getAddress()))
                return false;
        }

        listViewAdapter.add(address);
        listViewAdapter.notifyDataSetChanged();

        Utilities.pm("PC has been found: " + address.getName());
        return true;
    }

    @Override
    public void onPcDiscover(int count) {
        // The thread can still report after the fragment detaches, so the update is dropped when
        // there is no activity.
        if(getActivity() == null) return;
        getActivity().runOnUiThread(() ->
                changeStatusText(getString(R.string.found_number_pc, count)));
    }

    @Override
    public void showErrorInDialog(int descResId) {
        if(getActivity() == null) return;
        ((MainActivity)getActivity())
                .showErrorInDialog(getString(descResId));
    }

    private void changeImageAsGifTo(@DrawableRes int id) {
        imageView.setImageResource(id);
    }

    /**
     * Used when already connected to pc, and allows to disconnect and
     * search for pc again correctly.
     */
    public void changeRefreshButtonToDisconnectButton() {
        changeButtonText(getString(R.string.disconnect));
        refreshButton.setBackgroundResource(R.drawable.button_green_rounded);
        // The disconnect button empties the list, drops the connection, turns itself back into the
        // search button and starts a new search at once.
        refreshButton.setOnClickListener((view) -> {
            listViewAdapter.clear();
            listViewAdapter.notifyDataSetChanged();
            changeButtonText(getString(R.string.search_for_pc));
            ((MainActivity)getActivity()).performDisconnect();
            connControl.changeUiDueToDisconnect();
            refreshButton.setBackgroundResource(R.drawable.button_green_rounded);
            refreshButton.setOnClickListener(v -> searchForPC());
            searchForPC();
        });
    }

    public void changeRefreshButtonToSearchButton(){
        changeButtonText(getString(R.string.search_for_pc));
        refreshButton.setBackgroundResource(R.drawable.button_green_rounded);
        refreshButton.setOnClickListener(v -> searchForPC());
    }

    public void searchForPC() {
        // Old results are cleared first so the count and rows reflect only this round.
        listViewAdapter.clear();
        // Pins the requested orientation to the current one for the search.
        Utilities.preventFromScreenRotation(getActivity());
        changeStatusText(getString(R.string.searching));

        // A paused thread that is resumed sends its next discovery packet when its loop runs
        // again, not immediately.
        startSearchingThread();

        changeImageAsGifTo(R.drawable.conn_searching);
    }

    public void changeStatusText(String text) {
        statusTextView.setText(text);
    }

    public void changeButtonText(String text) {
        refreshButton.setText(text);
    }

    @Override
    public void onDestroy() {
        // Stops the thread and clears the reference, so the next startSearchingThread creates a
        // new thread.
        if(myViewModel.searchingThread != null){
            myViewModel.searchingThread.stopSearchingThread();
            myViewModel.searchingThread = null;
        }
        super.onDestroy();
    }

    /**
     * Updates the UI after the connection with pc has been closed
     */
    public void onDisconnected() {
        changeStatusText(getString(R.string.disconnected));
        changeRefreshButtonToSearchButton();
        changeImageAsGifTo(R.drawable.conn_bad);
        // The found list is emptied on disconnect, so a new search starts from no rows.
        listViewAdapter.clear();
        listViewAdapter.notifyDataSetChanged();
    }

    public void onCantConnect(ConnectionInfo connectionInfo) {
        changeStatusText(getString(R.string.cant_connect_to, connectionInfo.getName()));
        changeRefreshButtonToSearchButton();
        refreshButton.setBackgroundResource(R.drawable.button_green_rounded);
        changeImageAsGifTo(R.drawable.conn_bad);
    }

    public void onConnectionEstablished(ConnectionInfo connectionInfo) {
        changeStatusText(getString(R.string.connected_to, connectionInfo.getName()));
        changeRefreshButtonToDisconnectButton();
        changeImageAsGifTo(R.drawable.conn_good);

        // Searching stops while connected. It resumes on the next onResume or searchForPC.
        myViewModel.searchingThread.pauseSearching();
    }

    /**
     * Static, so the task holds only the listener passed in. It resolves hostName; the execute
     * arguments are not read.
     */
    static class NetAsyncTask extends AsyncTask<InetAddress, Void, InetAddress>{
        private PcFindListener pcFindListener;
        private String hostName, pcName;

        NetAsyncTask(String hostName, PcFindListener pcFindListener, String pcName){
            this.pcFindListener = pcFindListener;
            this.hostName = hostName;
            this.pcName = pcName;
        }

        @Override
        protected InetAddress doInBackground(InetAddress... inetAddress) {
            InetAddress address = null;
            try {
                // A literal IP is parsed without a lookup, and a name goes through DNS. A failure
                // leaves the result null, which leads to the wrong_ip_format_msg error.
                address = InetAddress.getByName(hostName);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return address;
        }


        @Override
        protected void onPostExecute(InetAddress address) {
            super.onPostExecute(address);
            // onPostExecute runs on the UI thread, so onPcFind can change the adapter directly.
            if(address != null) {
                pcFindListener.onPcFind(new DiscoveredAddress(address, pcName));
            } else {
                pcFindListener.showErrorInDialog(R.string.wrong_ip_format_msg);
            }
        }
    }
}
