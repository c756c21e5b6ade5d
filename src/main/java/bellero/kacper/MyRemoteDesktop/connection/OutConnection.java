/*
 * Writes length-prefixed frames for InConnection: a 4-byte big-endian length, then the bytes.
 * writeS encodes as UTF-8, writeCRoot sends raw bytes, and ping sends "PING" and closes the stream
 * if the write fails. Writes are not flushed until flush is called.
 */
package bellero.kacper.MyRemoteDesktop.connection;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class OutConnection {
    private OutputStream out;
    private int lengthSize = 4;
    private boolean shouldSend = true;

    public OutConnection(OutputStream outputStream) {
        this.out = outputStream;
    }

    public void writeB(byte[] b) throws IOException {
        // The length and the payload are two separate writes to the stream.
        out.write(ByteBuffer.allocate(lengthSize).putInt(b.length).array());
        out.write(b);
    }

    public void writeB(byte[] b, int len) throws IOException {
        out.write(ByteBuffer.allocate(lengthSize).putInt(len).array());
        // Sends only the first len bytes, and the length header matches them; a len larger than
        // b.length makes the write throw after the header is already sent.
        out.write(b, 0, len);
    }

    public void writeS(String s) throws IOException {
        writeB(s.getBytes("UTF-8"));
    }

    private void pm(String m) {
        System.out.println(OutConnection.class.getName() + " >>> " + m);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void writeCRoot(byte[] b) throws IOException {
        writeB(b);
    }

    public void writeCRoot(String s) throws IOException {
        // Uses the platform default charset, unlike writeS, which always uses UTF-8.
        writeCRoot(s.getBytes());
    }

    public void close() throws IOException {
        out.close();
    }

    public void ping() {
        // A failed write is not reported to the caller; the stream is closed instead, and only a
        // failure of that close is printed.
        try {
            writeCRoot("PING");
        } catch (IOException e) {
            try {
                close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
