/*
 * Stand-in for the PC-side server that the app controls, which can't be had here. It listens on
 * loopback only and speaks the app's protocol: it answers discovery with its name, takes the
 * command connection, and keeps and prints the state that the app's commands and mouse datagrams
 * change. It moves no real mouse and changes no real volume. Screen video is a renderer and is
 * not rebuilt: the stand-in only announces an RTSP port and answers the app's stream request.
 *
 * Its remote desktop port sends PNG pictures that it draws of its screen, the cursor where the
 * app's mouse datagrams put it.
 *
 * Start: java stubs/pchost/PcHost.java "Office PC" [--sharing-off]
 * Lines on its standard input send what only a host starts:
 *   ping | error N [text] | remove NAME | disconnect
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class PcHost {
    static final int DISCOVERY_PORT = 8550, CMD_PORT = 8553, RTSP_PORT = 8554, RD_PORT = 8555;
    static final String REQUEST = "DISCOVER_CONTROL_SERVER_REQUEST", RESPONSE = "DISCOVER_CONTROL_SERVER_RESPONSE";
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    static final int SCREEN_WIDTH = 640, SCREEN_HEIGHT = 400;

    final String name;
    /** With --sharing-off it says screen sharing is off and refuses the stream. */
    final boolean sharing;
    /** Action name to code, sent to the app as C_A after its AVC. */
    final Map<String, String> actions = new LinkedHashMap<>();
    int cursorX = 320, cursorY = 200, scroll = 0;
    int volume = 50;
    boolean leftDown, rightDown;
    private DataOutputStream out;

    PcHost(String name, boolean sharing) {
        this.name = name;
        this.sharing = sharing;
        actions.put("Lock screen", "LOCK");
        actions.put("Mute", "MUTE");
    }

    public static void main(String[] args) throws IOException {
        PcHost host = new PcHost(args.length > 0 ? args[0] : "PC", !java.util.Arrays.asList(args).contains("--sharing-off"));
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(LOOPBACK, DISCOVERY_PORT));
        ServerSocket cmd = new ServerSocket(CMD_PORT, 1, LOOPBACK);
        ServerSocket rd = new ServerSocket(RD_PORT, 1, LOOPBACK);
        new Thread(() -> host.serveDatagrams(udp)).start();
        new Thread(() -> host.serveRemoteDesktop(rd)).start();
        new Thread(host::readConsole).start();
        System.out.println(host.name + " listening on " + LOOPBACK.getHostAddress() + ": discovery and mouse "
                + DISCOVERY_PORT + "/udp, commands " + CMD_PORT + "/tcp, remote desktop " + RD_PORT + "/tcp");
        while (true) {
            try (Socket socket = cmd.accept()) {
                System.out.println("app connected from " + socket.getRemoteSocketAddress());
                host.serve(new DataInputStream(socket.getInputStream()), new DataOutputStream(socket.getOutputStream()));
            } catch (IOException e) {
                System.out.println("connection lost: " + e.getMessage());
            }
            host.out = null;
            System.out.println("app disconnected");
        }
    }

    /** Discovery requests and the mouse datagrams both arrive on the discovery port. */
    void serveDatagrams(DatagramSocket udp) {
        byte[] buffer = new byte[1024];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String text = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
                if (text.startsWith(REQUEST)) {
                    byte[] answer = (RESPONSE + name).getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    System.out.println("discovery from " + packet.getSocketAddress() + ", answered");
                } else if (packet.getLength() == 18) {
                    System.out.println(mouse(ByteBuffer.wrap(buffer, 0, 18)));
                }
            } catch (IOException e) {
                System.out.println("datagram: " + e.getMessage());
            }
        }
    }

    /** Decodes one 18-byte mouse datagram, applies it and says what it did. */
    synchronized String mouse(ByteBuffer datagram) {
        String code = field(datagram, 0, 10);
        switch (code) {
            case "M_M":
                cursorX = Math.max(0, Math.min(SCREEN_WIDTH - 1, cursorX + datagram.getInt(10)));
                cursorY = Math.max(0, Math.min(SCREEN_HEIGHT - 1, cursorY + datagram.getInt(14)));
                notifyAll();
                return "mouse move " + datagram.getInt(10) + "," + datagram.getInt(14) + " -> cursor " + cursorX + "," + cursorY;
            case "M_S":
                scroll += datagram.getInt(10);
                return "mouse scroll " + datagram.getInt(10) + " -> scrolled " + scroll;
            case "M_C":
            case "M_P":
            case "M_R":
                String button = field(datagram, 10, 8);
                boolean left = button.equals("M_1");
                if (!left && !button.equals("M_3")) return "mouse " + code + " with unknown button " + button;
                if (!code.equals("M_C")) {
                    if (left) leftDown = code.equals("M_P");
                    else rightDown = code.equals("M_P");
                }
                return "mouse " + (left ? "left" : "right") + (code.equals("M_C") ? " click" : code.equals("M_P") ? " down" : " up")
                        + " at " + cursorX + "," + cursorY;
            default:
                return "unknown datagram " + code;
        }
    }

    private static String field(ByteBuffer datagram, int offset, int length) {
        return new String(datagram.array(), offset, length, StandardCharsets.UTF_8).replace("\0", "").trim();
    }

    /** Each remote desktop connection gets a picture when the cursor moves, and at least every second. */
    void serveRemoteDesktop(ServerSocket rd) {
        while (true) {
            try {
                Socket socket = rd.accept();
                System.out.println("remote desktop viewer connected");
                new Thread(() -> {
                    try (Socket viewer = socket) {
                        DataOutputStream frames = new DataOutputStream(viewer.getOutputStream());
                        while (true) {
                            byte[] png = drawScreen();
                            frames.writeInt(png.length);
                            frames.write(png);
                            frames.flush();
                            synchronized (this) {
                                wait(1000);
                            }
                        }
                    } catch (IOException | InterruptedException e) {
                        System.out.println("remote desktop viewer left");
                    }
                }).start();
            } catch (IOException e) {
                System.out.println("remote desktop: " + e.getMessage());
                return;
            }
        }
    }

    /** The screen: a plain desktop, a window, and the cursor as a white square with a black edge. */
    synchronized byte[] drawScreen() throws IOException {
        BufferedImage screen = new BufferedImage(SCREEN_WIDTH, SCREEN_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = screen.createGraphics();
        g.setColor(new Color(0x1565C0));
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(80, 60, 320, 200);
        g.setColor(Color.BLACK);
        g.fillRect(cursorX - 1, cursorY - 1, 12, 12);
        g.setColor(Color.WHITE);
        g.fillRect(cursorX, cursorY, 10, 10);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(screen, "png", png);
        return png.toByteArray();
    }

    /** Reads the app's messages until it disconnects: a code frame, then a frame a field. */
    void serve(DataInputStream in, DataOutputStream out) throws IOException {
        this.out = out;
        while (true) {
            String code = read(in);
            switch (code) {
                case "AVC":
                    System.out.println("AVC: app version " + read(in) + ", " + read(in));
                    send("SETUP_RTSP_PORT", String.valueOf(RTSP_PORT));
                    send("SETUP_RD_PORT", String.valueOf(RD_PORT));
                    send("RTSP_SS_ENABLE", String.valueOf(sharing));
                    send("REMOTE_DESKTOP_ENABLE", "true");
                    for (Map.Entry<String, String> action : actions.entrySet())
                        send("C_A", action.getKey(), action.getValue(), "false");
                    send("SETUP_COMPLETE");
                    break;
                case "P_A":
                    String actionCode = read(in);
                    String action = actions.entrySet().stream().filter(a -> a.getValue().equals(actionCode))
                            .map(Map.Entry::getKey).findFirst().orElse(null);
                    if (action != null) System.out.println("P_A: running action " + action + " (" + actionCode + ")");
                    else send("ERROR", "1", "Unknown action " + actionCode);
                    break;
                case "CHANGE_VOLUME":
                    float by = Float.parseFloat(read(in));
                    synchronized (this) {
                        volume = Math.max(0, Math.min(100, volume + Math.round(by * 100)));
                    }
                    System.out.println("CHANGE_VOLUME " + by + " -> volume " + volume + " %");
                    break;
                case "M_S":
                    System.out.println("M_S (command) " + read(in));
                    break;
                case "RTSP_V_R":
                    System.out.println("RTSP_V_R: stream asked for");
                    send(sharing ? "RTSP_V_OK" : "RTSP_V_BAD");
                    break;
                case "RTSP_UL":
                    System.out.println("RTSP_UL: the app left the stream");
                    break;
                case "PONG":
                    System.out.println("PONG");
                    break;
                case "DISCONNECT":
                    System.out.println("DISCONNECT");
                    return;
                default:
                    System.out.println("unknown command " + code);
            }
        }
    }

    private static String read(DataInputStream in) throws IOException {
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return new String(frame, StandardCharsets.UTF_8).trim();
    }

    synchronized void send(String code, String... fields) throws IOException {
        DataOutputStream out = this.out;
        if (out == null) {
            System.out.println("no app connected");
            return;
        }
        for (String s : concat(code, fields)) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            out.writeInt(bytes.length);
            out.write(bytes);
        }
        out.flush();
        System.out.println("sent " + String.join(" ", concat(code, fields)));
    }

    private static String[] concat(String code, String[] fields) {
        String[] all = new String[fields.length + 1];
        all[0] = code;
        System.arraycopy(fields, 0, all, 1, fields.length);
        return all;
    }

    /** Standard input: what only a host starts. */
    void readConsole() {
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        try {
            while ((line = console.readLine()) != null) {
                String[] words = line.trim().split(" ", 3);
                switch (words[0]) {
                    case "ping":
                        send("PING");
                        break;
                    case "error":
                        if (words.length < 2) break;
                        if (words[1].equals("1")) send("ERROR", "1", words.length > 2 ? words[2] : "");
                        else send("ERROR", words[1]);
                        break;
                    case "remove":
                        String action = line.trim().substring("remove".length()).trim();
                        actions.remove(action);
                        send("A_REMOVE", action);
                        break;
                    case "disconnect":
                        send("DISCONNECTED");
                        break;
                    case "":
                        break;
                    default:
                        System.out.println("commands: ping | error N [text] | remove NAME | disconnect");
                }
            }
        } catch (IOException e) {
            System.out.println("console: " + e.getMessage());
        }
    }
}
