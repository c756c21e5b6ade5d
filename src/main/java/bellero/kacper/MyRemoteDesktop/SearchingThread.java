package bellero.kacper.MyRemoteDesktop;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.List;

/**
 * Broadcasts a discovery request to UDP port 8550 and reports every reply that starts with the
 * response identifier. It repeats in rounds until stopped, and can be paused between rounds.
 */
public class SearchingThread extends Thread {
    private DatagramSocket socket;
    /**
     * Receive timeout in ms. A timeout ends a round and triggers a new broadcast, so with no
     * replies a request goes out about every 2.7 s.
     */
    private final int SOCKET_TIMEOUT = 2700;

    private final byte[] DATA_TO_SEND = "DISCOVER_CONTROL_SERVER_REQUEST".getBytes();
    private final String RESPONSE_STRING = "DISCOVER_CONTROL_SERVER_RESPONSE";
    private final int SOCKET_PORT = 8550;
    /**
     * Counts PCs newly added to the list since the last broadcast. It is only changed on the UI
     * thread.
     */
    int pcCount = 0;

    private final Object LOCKER = new Object();
    private boolean work = true,
            performPause = false;

    private PcFindListener pcFindListener;
    /**
     * A weak reference, so a running thread does not keep a finished activity in memory. Once the
     * activity is gone, the next reply stops the thread.
     */
    private WeakReference<Activity> activityWR;

    SearchingThread(Activity activity, PcFindListener pcFindListener){
        this.pcFindListener = pcFindListener;
        activityWR = new WeakReference<>(activity);
    }

    @Override
    public void run() {
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(SOCKET_TIMEOUT);
            socket.setBroadcast(true);
        } catch (SocketException e){
            work = false;
            e.printStackTrace();
        }

        while(work){
            // The pause request is checked only between rounds, so it takes effect after the
            // current receive times out, up to 2.7 s later. The thread stays parked until resume or
            // stop, then checks work again, so a stopped thread sends nothing more.
            if(performPause) {
                synchronized (LOCKER) {
                    try {
                        while(performPause && work) LOCKER.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                continue;
            }

            pcCount = 0;
            try {
                sendDiscoveryPacket();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                while(work) {
                    // A new zero-filled 1024-byte buffer for each receive. Longer datagrams are
                    // truncated to 1024 bytes.
                    DatagramPacket packet = receivePacket(new byte[1024], socket);
                    workOnPacket(packet);
                }
            } catch (IOException e){
                // A timeout is the normal end of a round. Other I/O errors wait 3 s before the
                // next broadcast.
                if(e instanceof SocketTimeoutException)
                    continue;
                e.printStackTrace();
                try {
                    Thread.sleep(1000*3);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    break;
                }
            }
        }

        if(socket != null) socket.close();
        work = false;
    }

    private void workOnPacket(final DatagramPacket packet) {
        Log.d("CONTROL", "Receive packet from: " + packet.getAddress());

        byte[] data = packet.getData();
        int dataSize = packet.getLength();

        byte[] cmpArr = RESPONSE_STRING.getBytes();
        final int IDENTIFIER_SIZE = cmpArr.length;
        // The identifier is 32 bytes. A 38-byte reply yields a 6-byte name. Because the buffer
        // starts zeroed, a datagram shorter than 32 bytes never matches, so dataSize -
        // IDENTIFIER_SIZE is not negative below.
        String identifier = new String(data, 0, IDENTIFIER_SIZE);

        if(identifier.equals(RESPONSE_STRING)){
            String name = new String(data, IDENTIFIER_SIZE, dataSize - IDENTIFIER_SIZE);
            publishProgress(new DiscoveredAddress(packet.getAddress(), name));
        } else {
            Log.d("CONTROL", "Response string not match");
        }
    }


    /**
     * Takes effect when the loop next checks work, after the current receive returns or times out;
     * a paused thread is woken to end.
     */
    public void stopSearchingThread(){
        work = false;
        activityWR.clear();
        synchronized (LOCKER) {
            LOCKER.notifyAll();
        }
    }


    //--------------------Communications---------------------------

    private void publishProgress(final DiscoveredAddress address) {
        Activity activity = activityWR.get();
        if(activity == null){
            stopSearchingThread();
            return;
        }

        // The listener is called on the UI thread. The count grows only when the address was
        // really added.
        activity.runOnUiThread(() -> {
            if(pcFindListener.onPcFind(address)) {
                pcCount++;
                pcFindListener.onPcDiscover(pcCount);
            }
        });
    }


    private DatagramPacket receivePacket(byte[] data, DatagramSocket socket) throws IOException {
        DatagramPacket datagramPacket = new DatagramPacket(data, data.length);
        socket.receive(datagramPacket);
        return datagramPacket;
    }

    public void sendDiscoveryPacket() throws IOException {
        // The discovery_address setting, when set, names the one address to ask. Otherwise it uses
        // the broadcast address of the first wlan0 or eth0 interface that has one, or falls back to
        // the limited broadcast address.
        Activity activity = activityWR.get();
        String address = activity == null ? null
                : PreferenceManager.getDefaultSharedPreferences(activity).getString("discovery_address", null);
        InetAddress broadcast = address != null ? InetAddress.getByName(address) : getBroadcast();

        if(broadcast == null)
            broadcast = InetAddress.getByName("255.255.255.255");

        DatagramPacket datagramPacket = new DatagramPacket(DATA_TO_SEND,
                DATA_TO_SEND.length,
                broadcast,
                SOCKET_PORT);
        socket.send(datagramPacket);
    }

    private InetAddress getBroadcast() {
        InetAddress broadcastAddress = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (broadcastAddress == null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                String name = networkInterface.getName();

                // Matching is by substring, so any interface name containing wlan0 or eth0
                // qualifies.
                if (name.contains("wlan0") || name.contains("eth0")) {
                    List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                    for (InterfaceAddress address : interfaceAddresses) {
                        if ((broadcastAddress = address.getBroadcast()) != null)
                            break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return broadcastAddress;
    }

    /**
     * Thread pause the thread till resume method is called
     */
    public void pauseSearching(){
        performPause = true;
    }

    public void resumeSearching(){
        // Clears a pause request, whether or not the thread has parked yet, and wakes it under the
        // same lock it waits on.
        if(performPause){
            synchronized (LOCKER) {
                performPause = false;
                LOCKER.notifyAll();
            }
        }
    }

    public boolean isWorking() {
        return work;
    }
}
