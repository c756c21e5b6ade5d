package bellero.kacper.MyRemoteDesktop;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import bellero.kacper.MyRemoteDesktop.connection.InConnection;
import bellero.kacper.MyRemoteDesktop.connection.OutConnection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Klasa kontrolująca połączenie z hostem.
 */
public class ConnectionControl implements ConnectionListener {
    /**
     * These strings are the wire codes shared with the host, so changing one breaks matching on
     * the other side. Incoming ones are compared after trimming, in run().
     */
    public static final String CHANGE_VOLUME = "CHANGE_VOLUME";
    public static final String SETUP_RTSP_PORT = "SETUP_RTSP_PORT";
    public static final String SETUP_COMPLETE = "SETUP_COMPLETE";
    /**
     * run() matches this value, while disconnect() sends the literal "DISCONNECT".
     */
    public static final String DISCONNECTED = "DISCONNECTED";
    public static final String RTSP_VIDEO_REQUEST = "RTSP_V_R";
    public static final String ERROR = "ERROR";
    public static final String MOUSE_CLICK = "M_C";
    public static final String MOUSE_1 = "M_1";
    public static final String MOUSE_3 = "M_3";
    public static final String APPLICATION_CLOSE_REQUEST = "ACQ";
    public static final String CUSTOM_ACTION = "C_A";
    public static final String SS_ENABLE = "RTSP_SS_ENABLE";
    public static final String PERFORM_ACTION = "P_A";
    public static final String SETUP_REMOTE_DESKTOP_PORT = "SETUP_RD_PORT";
    public static final String MOUSE_MOVE = "M_M";
    public static final String MOUSE_PRESS = "M_P";
    public static final String MOUSE_RELEASE = "M_R";
    public static final String MOUSE_SCROLL = "M_S";
    public static final String RTSP_VIDEO_RESPONSE_OK = "RTSP_V_OK";
    public static final String RTSP_VIDEO_RESPONSE_BAD = "RTSP_V_BAD";
    public static final String PING = "PING";
    public static final String PONG = "PONG";
    public static final String REMOTE_DESKTOP_ENABLE = "REMOTE_DESKTOP_ENABLE";
    public static final String APP_VERSION_CODE = "AVC";
    public static final String ACTION_REMOVE = "A_REMOVE";
    public static final String RTSP_VIDEO_USER_LEFT = "RTSP_UL";

    private Thread conThread = null;
    private boolean disconnected = false;
    private ConnectionListener connectionListener = null;
    private HandlerThread networkHandlerThread;
    private Handler networkHandler;

    /**
     * getLooper() waits until the started thread has a looper. The handler then runs every posted
     * send in order on that one background thread.
     */
    ConnectionControl(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        this.networkHandlerThread = new HandlerThread("Network handler thread");
        this.networkHandlerThread.start();
        this.networkHandler = new Handler(this.networkHandlerThread.getLooper());
    }

    /**
     * quit() drops sends still queued on the handler, and later posts are not run. Interrupting
     * alone would not unblock the socket read; closing the socket in cleanUP() is what ends the
     * reading thread. The flag keeps that read failure from showing the disconnect dialog.
     */
    public void close() {
        this.disconnected = true;
        this.networkHandlerThread.quit();
        if(this.connectionRun != null) {
            this.connectionRun.cleanUP();
            this.conThread.interrupt();
        }
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Tworzy połączenie z danym hostem.
     *
     * @param info informacje o połączeniu z hostem.
     */
    public void connectTo(ConnectionInfo info) {
        // Closing the previous socket makes its blocking read fail, so the old thread leaves its
        // loop before the new attempt starts. As in disconnect(), the flag keeps that failure from
        // being taken for a drop; the new run's handshake clears it.
        if(this.connectionRun != null) {
            this.disconnected = true;
            this.connectionRun.cleanUP();
            this.conThread.interrupt();
        }
        info.setTryingToConnect(true);
        this.connectionRun = new ConnectionRun(info);
        this.conThread = new Thread(connectionRun);
        this.conThread.start();
    }

    /**
     * Wykonanie zadania przypisanego do {@link CustomAction}.
     *
     * @param customAction zadanie {@link CustomAction}
     */
    public void performAction(CustomAction customAction) {
        // Requires an earlier connectTo(), because connectionRun is null before that. On the main
        // thread the write is queued, so the IOException can only come from other threads.
        try {
            this.connectionRun.sendMessage(PERFORM_ACTION, customAction.getCode());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zmienia pozycję myszy.
     *
     * @param x współrzędna x
     * @param y współrzędna y
     */
    public void performMouseMove(int x, int y) {
        // The 18-byte datagram holds the code at offset 0 (3 bytes here, zero padded), x as a
        // big-endian int at 10..13 and y at 14..17. For example, x = 300 puts 00 00 01 2C at
        // offset 10. A code longer than 10 bytes would be overwritten by x.
        byte[] msg = ByteBuffer
                .allocate(18)
                .put(MOUSE_MOVE.getBytes(), 0, MOUSE_MOVE.getBytes().length)
                .putInt(10, x)
                .putInt(14, y)
                .array();
        // The send is queued because Android does not allow network calls on the main thread.
        // Datagrams always go to port 8550, whatever cmdPort is, and the address is read when the
        // task runs.
        networkHandler.post(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(msg, msg.length, this.connectionRun.connectionInfo.getAddress(), 8550));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Symuluje kliknięcie danego przycisku myszy.
     *
     * @param button 1 => przycisk lewy; 3 => przycisk prawy
     */
    public void performMouseButtonClick(String button) {
        this.performMouseAction(MOUSE_CLICK, button);
    }

    /**
     * Symuluje zwolnienie danego przycisku myszy.
     *
     * @param button 1 => przycisk lewy; 3 => przycisk prawy
     */
    public void performMouseButtonRelease(String button) {
        this.performMouseAction(MOUSE_RELEASE, button);
    }

    /**
     * Symuluje naciśnięcie danego przycisku myszy.
     *
     * @param button 1 => przycisk lewy; 3 => przycisk prawy
     */
    public void performMouseButtonPress(String button) {
        this.performMouseAction(MOUSE_PRESS, button);
    }

    /**
     * The first argument is the code written at offset 0. The second is the button, written from
     * offset 10, which leaves 8 bytes in the 18-byte buffer.
     */
    public void performMouseAction(String code, String button) {
        ByteBuffer byteBuffer = ByteBuffer
                .allocate(18)
                .put(code.getBytes(), 0, code.getBytes().length);
        Utilities.putStringIntoByteBuffer(byteBuffer, 10, button);
        byte[] msg = byteBuffer.array();

        networkHandler.post(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(msg, msg.length, this.connectionRun.connectionInfo.getAddress(), 8550));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Scrolowanie w określoną stronę.
     * Najpierw przesyłana jest informacja protokołem TCP,
     * a następnie UDP.
     *
     * @param value kierunek scrolowania
     */
    public void performScroll(int value) {
        // On the main thread both the TCP message and the datagram are posted to the same queue,
        // so the TCP write still goes first. If the TCP send throws, no datagram is sent.
        try {
            this.connectionRun.sendMessage(MOUSE_SCROLL, String.valueOf(value));
            byte[] msg = ByteBuffer
                    .allocate(18)
                    .put(MOUSE_SCROLL.getBytes(), 0, MOUSE_SCROLL.getBytes().length)
                    .putInt(10, value)
                    .array();
            networkHandler.post(() -> {
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.send(new DatagramPacket(msg, msg.length, this.connectionRun.connectionInfo.getAddress(), 8550));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rozłączanie z hostem.
     */
    public void disconnect() {
        // Set first so that the reading thread's IOException, caused by cleanUP(), does not go on
        // to show the disconnect dialog.
        this.disconnected = true;
        ConnectionRun run = this.connectionRun;
        if(run.connectionInfo.isCmdConnected()) {
            // Sent from a background thread, so sendMessage takes its direct path. That overload
            // catches its own IOException. The socket is closed once the message has gone.
            AsyncTask.execute(() -> {
                run.sendMessage("DISCONNECT");
                run.cleanUP();
            });
        } else {
            run.cleanUP();
        }
        this.conThread.interrupt();
    }

    /**
     * ConnectionRun reaches the listener through these forwarders on the connection thread, not
     * the main thread. Implementations must move UI work to the main thread themselves. Replacing
     * the listener redirects later events.
     */
    @Override
    public void onConnectionSetupComplete() {
        this.connectionListener.onConnectionSetupComplete();
    }

    @Override
    public void showErrorInDialog(String m) {
        this.connectionListener.showErrorInDialog(m);
    }

    @Override
    public void onConnectionEstablished(boolean b) {
        this.connectionListener.onConnectionEstablished(b);
    }

    @Override
    public void changeUiDueToDisconnect() {
        this.connectionListener.changeUiDueToDisconnect();
    }

    @Override
    public void onConnectingToPC() {
        this.connectionListener.onConnectingToPC();
    }

    @Override
    public void onNewCustomAction(CustomAction customAction) {
        this.connectionListener.onNewCustomAction(customAction);
    }

    @Override
    public void onScreenSharingStatusChanged() {
        this.connectionListener.onScreenSharingStatusChanged();
    }

    @Override
    public void onRemoteDesktopStatusChanged() {
        this.connectionListener.onRemoteDesktopStatusChanged();
    }

    @Override
    public void showServerDisconnectedDialog() {
        this.connectionListener.showServerDisconnectedDialog();
    }

    @Override
    public void onScreenSharingResponse(boolean b) {
        this.connectionListener.onScreenSharingResponse(b);
    }

    @Override
    public void onActionRemove(String s) {
        this.connectionListener.onActionRemove(s);
    }

    @Override
    public String getStringg(int id) {
        return this.connectionListener.getStringg(id);
    }

    /**
     * Klasa realizująca komunikację w sposób asynchroniczny.
     */
    public class ConnectionRun implements Runnable {
        /**
         * One instance serves one connection attempt. The socket is created unconnected, and the
         * streams stay null until connectTo() succeeds.
         */
        private Socket socket;
        private OutConnection outConnection;
        private InConnection inConnection;
        private ConnectionInfo connectionInfo;

        public ConnectionRun(ConnectionInfo connectionInfo) {
            this.socket = new Socket();
            this.connectionInfo = connectionInfo;
        }

        @Override
        public void run() {
            // Nawiązanie połączenia.
            try {
                // If the connect fails, only onConnectionEstablished(false) is reported and the
                // thread ends.
                this.connectTo(this.connectionInfo.getAddress(), this.connectionInfo.getCmdPort());
            } catch (IOException e) {
                ConnectionControl.this.onConnectionEstablished(false);
                return;
            }

            ConnectionControl.this.onConnectionEstablished(true);

            String m;
            try {
                // Synchronizacja wersji.
                this.sendMessage(ConnectionControl.APP_VERSION_CODE, String.valueOf(100), "Update link");
                // Cleared after the handshake, so a flag left over from an earlier disconnect()
                // does not hide a drop on this connection.
                ConnectionControl.this.disconnected = false;
                while(!socket.isClosed()) {
                    // Czytanie wiadomości wysłanej w znacznikach.
                    m = new String(this.inConnection.readMRoot()).trim();

                    // Unknown codes, PONG included, are skipped without reading any fields.
                    switch (m) {
                        case SETUP_RTSP_PORT:
                            this.setupRtspPort();
                            break;
                        case SETUP_COMPLETE:
                            this.setupComplete();
                            break;
                        case SETUP_REMOTE_DESKTOP_PORT:
                            this.setupRemoteDesktopPort();
                            break;
                        case CUSTOM_ACTION:
                            this.addCustomAction();
                            break;
                        case SS_ENABLE:
                            this.setSSEnable();
                            break;
                        case REMOTE_DESKTOP_ENABLE:
                            this.setRemoteDesktopEnable();
                            break;
                        case DISCONNECTED:
                            this.onDisconnectedFromServer();
                            break;
                        case RTSP_VIDEO_RESPONSE_OK:
                            this.onRtspVideoResponse(true);
                            break;
                        case RTSP_VIDEO_RESPONSE_BAD:
                            this.onRtspVideoResponse(false);
                            break;
                        case ERROR:
                            this.onErrorOccurs();
                            break;
                        case ACTION_REMOVE:
                            this.actionRemove();
                            break;
                        case PING:
                            this.onPing();
                            break;
                    }
                }
            } catch (IOException e) {
                // This also catches the read failure caused by cleanUP() closing the socket.
                this.onDisconnectedFromServer();
            }
        }

        /**
         * Reakcja na wysłanie wiadomości PING
         */
        private void onPing() {
            this.pong();
        }

        /**
         * Obsługa usunięcia działania. Nazwa działania zostaje przekazana do głównego wątku za pomocą
         * {@link ConnectionControl#onActionRemove(String)}.
         */
        private void actionRemove() throws IOException {
            String m = new String(this.inConnection.readM()).trim();
            ConnectionControl.this.onActionRemove(m);
        }

        /**
         * Reakcja na odpowiedź streamingu.
         */
        private void onRtspVideoResponse(boolean b) {
            ConnectionControl.this.onScreenSharingResponse(b);
        }

        /**
         * Obsługa przychodzącego błędu o w zależności od kodu błędu
         */
        private void onErrorOccurs() throws IOException {
            String message;
            // The first field is a numeric error code. Only code 1 is followed by a second field,
            // which holds the text to show.
            switch (Integer.parseInt(new String(this.inConnection.readM()).trim())) {
                case 1:
                    message = new String(this.inConnection.readM()).trim();
                    break;
                case 3:
                    message = ConnectionControl.this.getStringg(R.string.error_requires_elevation);
                    break;
                default:
                    message = ConnectionControl.this.getStringg(R.string.unknown_error);
                    break;
            }
            ConnectionControl.this.showErrorInDialog(message);
        }

        /**
         * Ustawienie portu protokołu remoting.
         */
        private void setupRemoteDesktopPort() throws IOException {
            // A non-numeric value keeps the previous port, and the field is consumed either way.
            String m = new String(this.inConnection.readM()).trim();
            try {
                int port = Integer.parseInt(m);
                this.connectionInfo.setRdPort(port);
            } catch (NumberFormatException ignored) {}
        }

        /**
         * Reakcja na rozłączenie z serwerem.
         */
        private void onDisconnectedFromServer() {
            // disconnect() sets the flag, so a drop is handled only once. Clearing isCmdConnected
            // first means disconnect() does not send DISCONNECT to a host that is already gone. A
            // run that connectTo() has replaced leaves the current connection alone.
            if(!ConnectionControl.this.disconnected && ConnectionControl.this.connectionRun == this) {
                this.connectionInfo.setCmdConnected(false);
                ConnectionControl.this.disconnect();
                ConnectionControl.this.connectionListener.showServerDisconnectedDialog();
                ConnectionControl.this.connectionListener.changeUiDueToDisconnect();
            }
        }

        /**
         * Odpowiedź na PING od serwera.
         */
        private void pong() {
            this.sendMessage(ConnectionControl.PONG);
        }

        /**
         * Informacja o włączeniu możliwości używania protokołu remoting na hoście.
         */
        private void setRemoteDesktopEnable() throws IOException {
            // parseBoolean gives true only for "true" in any case. Every other value disables the
            // feature.
            boolean enable = Boolean.parseBoolean(new String(this.inConnection.readM()).trim());
            this.connectionInfo.setRemoteDesktopEnable(enable);
            ConnectionControl.this.onRemoteDesktopStatusChanged();
        }

        /**
         * Informacja o ustawieniu możliwości streamingu
         */
        private void setSSEnable() throws IOException {
            boolean ss = Boolean.parseBoolean(new String(this.inConnection.readM()).trim());
            this.connectionInfo.setStreamable(ss);
            ConnectionControl.this.onScreenSharingStatusChanged();
        }

        /**
         * Informacja o dodaniu nowego działania
         */
        private void addCustomAction() throws IOException {
            String name = new String(this.inConnection.readM()).trim();
            String code = new String(this.inConnection.readM()).trim();
            String widgetEnable = new String(this.inConnection.readM()).trim();

            ConnectionControl.this.onNewCustomAction(new CustomAction(name, code, Boolean.parseBoolean(widgetEnable), Utilities.nextActionIndex()));
        }

        /**
         * Informacja o gotowości hosta do współpracy.
         */
        private void setupComplete() {
            ConnectionControl.this.onConnectionSetupComplete();
        }
        /**
         * Ustawienie portu RTSP do streamingu.
         */
        private void setupRtspPort() throws IOException {
            String m = new String(this.inConnection.readM()).trim();

            try {
                int rtspPort = Integer.parseInt(m);
                this.connectionInfo.setRtspPort(rtspPort);
            } catch (NumberFormatException ignored) {}
        }

        /**
         * Tworzona jest struktura połączenia.
         */
        private void connectTo(InetAddress address, int port) throws IOException {
            // Connects once per instance. The streams are wrapped only after connect() returns,
            // and no timeout is set, so the call blocks until the system gives up.
            if(!this.socket.isConnected()) {
                this.socket.connect(new InetSocketAddress(address, port));
                inConnection = new InConnection(this.socket.getInputStream());
                outConnection = new OutConnection(this.socket.getOutputStream());
            }
        }

        /**
         * Wysyłanie wiadomości do hosta
         *
         * @param code kod wiadomości
         */
        public void sendMessage(String code) {
            // Never throws. A write failure is treated as the server dropping.
            if(Looper.getMainLooper() == Looper.myLooper()) {
                // Wysyłka z wątku głównego przekazywana jest do osobnego wątku
                networkHandler.post(() -> {
                    try {
                        this.outConnection.writeCRoot(code);
                        this.outConnection.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.onDisconnectedFromServer();
                    }
                });
            } else {
                try {
                    this.outConnection.writeCRoot(code);
                    this.outConnection.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    this.onDisconnectedFromServer();
                }
            }
        }

        /**
         * Wysyłanie wiadomości do hosta
         *
         * @param code kod wiadomości
         * @param messages wiadomości
         * @throws IOException wyjątek podczas wysyłania
         */
        public void sendMessage(String code, String... messages) throws IOException {
            // Each extra string follows the code as a separate field. On the main thread the write
            // is queued and errors are swallowed. On other threads they reach the caller.
            if(Looper.getMainLooper() == Looper.myLooper()) {
                // Wysyłanie wiadomości w specjalnej kolejce
                networkHandler.post(() -> {
                    try {
                        this.outConnection.writeCRoot(code);
                        for (String message : messages) {
                            this.outConnection.writeS(message);
                        }
                        this.outConnection.flush();
                    } catch (IOException ignored) {}
                });
            } else {
                this.outConnection.writeCRoot(code);
                for (String message : messages) {
                    this.outConnection.writeS(message);
                }
                this.outConnection.flush();
            }
        }

        /**
         * Zamykane jest połączenie.
         */
        public void cleanUP() {
            try {
                // The streams are null if connectTo() never succeeded. An exception from an
                // earlier close skips the later ones.
                if(outConnection != null) {
                    this.outConnection.close();
                }
                if(inConnection != null) {
                    this.inConnection.close();
                }
                this.socket.close();
            } catch (IOException ignored) {}
        }
    }
    /**
     * Null until connectTo(). Every method except close() uses it without a check.
     */
    ConnectionRun connectionRun;
}
