/*
 * Plays the PC's side of the app's protocol on fixed loopback ports, 8550 over UDP and 8553 over
 * TCP, so a test can script the host and read what the app sent. Received data goes onto the
 * public queues on background threads, and the test thread reads it with next and nextDatagram,
 * each of which waits up to ten seconds. send and reset use the most recently accepted command
 * socket, so the app must have connected first. close shuts every socket, which makes the blocked
 * threads' reads throw and end.
 */
package bellero.kacper.MyRemoteDesktop;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A test's own PC on loopback: answers discovery with its name, keeps the other datagrams, and
 * takes command connections one after another, queueing their frames.
 */
class FakeHost implements Closeable {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    final BlockingQueue<byte[]> datagrams = new LinkedBlockingQueue<>();
    final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    /**
     * Counts every discovery request answered, so a test can check how often the app searched.
     */
    final AtomicInteger discoveries = new AtomicInteger();
    private final DatagramSocket udp;
    private ServerSocket server;
    /**
     * Volatile because the accept thread writes it while the test thread reads it in send, reset
     * and close.
     */
    private volatile Socket socket;

    FakeHost(String name, boolean acceptCommands) throws IOException {
        // Binding the fixed port throws from the constructor if another host already holds 8550,
        // so only one host at a time can run on the machine.
        udp = new DatagramSocket(new InetSocketAddress(LOOPBACK, 8550));
        new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udp.receive(packet);
                    String text = new String(buffer, 0, packet.getLength());
                    // Only an exact match is answered; a request with extra bytes is queued as an
                    // ordinary datagram.
                    if (text.equals("DISCOVER_CONTROL_SERVER_REQUEST")) {
                        discoveries.incrementAndGet();
                        byte[] answer = ("DISCOVER_CONTROL_SERVER_RESPONSE" + name).getBytes();
                        udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    } else {
                        // The copy is needed because the next receive reuses buffer, which would
                        // overwrite a queued packet.
                        datagrams.add(java.util.Arrays.copyOf(buffer, packet.getLength()));
                    }
                }
            } catch (IOException closed) {
            }
        }).start();
        // Without commands, server stays null (close skips it) and socket is never set, so send or
        // reset would throw NullPointerException.
        if (!acceptCommands) return;
        server = new ServerSocket(8553, 1, LOOPBACK);
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    socket = server.accept();
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        // Each frame is a 4-byte big-endian length and then that many bytes; at
                        // end of stream readInt throws EOFException into the catch.
                        byte[] frame = new byte[in.readInt()];
                        in.readFully(frame);
                        frames.add(new String(frame, "UTF-8"));
                    }
                } catch (IOException closed) {
                    // Queued each time a connection ends, and once more when close makes accept
                    // throw, after which the loop sees the closed server and stops.
                    frames.add("<closed>");
                }
            }
        }).start();
    }

    /** The next frame the app sent; "<closed>" once it closed the connection. */
    String next() throws InterruptedException {
        String frame = frames.poll(10, TimeUnit.SECONDS);
        if (frame == null) throw new AssertionError("no frame from the app");
        return frame;
    }

    byte[] nextDatagram() throws InterruptedException {
        byte[] datagram = datagrams.poll(10, TimeUnit.SECONDS);
        if (datagram == null) throw new AssertionError("no datagram from the app");
        return datagram;
    }

    void send(String... frames) throws IOException {
        // A new stream over the same socket each call, flushed at the end so the whole batch
        // reaches the app together.
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        for (String frame : frames) {
            byte[] bytes = frame.getBytes("UTF-8");
            out.writeInt(bytes.length);
            out.write(bytes);
        }
        out.flush();
    }

    /** Drops the command connection as a crashed PC does: the app's next read fails. */
    void reset() throws IOException {
        // A linger of zero seconds makes close abort with a TCP reset instead of an orderly
        // shutdown.
        socket.setSoLinger(true, 0);
        socket.close();
    }

    @Override
    public void close() throws IOException {
        udp.close();
        if (server != null) server.close();
        if (socket != null) socket.close();
    }
}
