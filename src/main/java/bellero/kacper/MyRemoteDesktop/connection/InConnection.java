/*
 * Reads length-prefixed messages from a stream: a 4-byte big-endian length followed by that many
 * payload bytes, the framing OutConnection.writeB writes. readM() reads the length and then the
 * payload, readS decodes the payload as UTF-8, and readMRoot is the same as readM.
 */
package bellero.kacper.MyRemoteDesktop.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class InConnection {
    private InputStream in;
    private int lengthSize = 4;
    private static final int CHUNK_SIZE = 8192;

    public InConnection(InputStream inputStream) {
        in = inputStream;
    }

    public void reset() throws IOException {
        in.reset();
    }

    //read message size
    public int readMSize() throws IOException {
        // ByteBuffer reads big-endian by default, so the bytes 00 00 01 00 give 256.
        byte[] lenBuffer = readM(new byte[lengthSize]);
        ByteBuffer wrap = ByteBuffer.wrap(lenBuffer);
        return wrap.asIntBuffer().get();
    }

    public String readS() throws IOException {
        return new String(readM(), "UTF-8");
    }

    /**
     * Fills b completely. read may return fewer bytes than asked for, so it loops; end of stream
     * or a read error before b is full throws.
     */
    public byte[] readM(byte[] b) throws IOException {
        int desiredLen = b.length;
        int offset = 0;

        while (offset < desiredLen) {
            int got = in.read(b, offset, desiredLen - offset);
            if (got < 0) {
                throw new IOException("Insufficient data in steam");
            }
            offset += got;
        }
        return b;
    }

    public byte[] readM() throws IOException {
        int size = readMSize();
        // A negative length cannot be a byte count, so it ends the read with an error.
        if (size < 0) {
            throw new IOException("Invalid message size: " + size);
        }
        // A small payload is read straight into an array of the exact size.
        if (size <= CHUNK_SIZE) {
            return readM(new byte[size]);
        }
        //grow the buffer only as data actually arrives
        ByteArrayOutputStream out = new ByteArrayOutputStream(CHUNK_SIZE);
        byte[] chunk = new byte[CHUNK_SIZE];
        int remaining = size;
        while (remaining > 0) {
            int got = in.read(chunk, 0, Math.min(remaining, CHUNK_SIZE));
            if (got < 0) {
                throw new IOException("Insufficient data in steam");
            }
            out.write(chunk, 0, got);
            remaining -= got;
        }
        return out.toByteArray();
    }

    public void close() throws IOException {
        in.close();
    }

    public byte[] readMRoot() throws IOException {
        return readM();
    }
}
