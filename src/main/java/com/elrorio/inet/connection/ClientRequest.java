package com.elrorio.inet.connection;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.file.FileHandle;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A file opened on the server of a {@link ProtocolClient} ({@link RemoteFile2#open}): reads and
 * writes go to the server at the current position.
 */
public class ClientRequest implements FileHandle {

    /** The packet type of the request that closes a handle. */
    private static final int CLOSE = 4;

    private final ProtocolClient client;
    private final byte[] handle;
    private long position;
    private boolean closed;
    /** The file opened, when the handle was opened from one. */
    protected RemoteFile2 remoteFile;

    public ClientRequest(byte[] handle, ProtocolClient client) {
        Assert.notNull(client);
        Assert.notNull(handle);
        this.client = client;
        this.handle = handle;
    }

    /**
     * Only moves the local position. Nothing is sent until the next read or write.
     */
    public void seek(long offset) {
        position = offset;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        // A null answer means end of file and is returned as -1.
        byte[] data = client.readData(handle, position, length);
        if (data == null) {
            return -1;
        }
        // The server may send more than was asked for. Only up to length bytes are copied and
        // counted.
        int count = Math.min(data.length, length);
        System.arraycopy(data, 0, buffer, offset, count);
        position += count;
        return count;
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        // Copies the slice, so the packet holds exactly length bytes.
        byte[] data = new byte[length];
        System.arraycopy(buffer, offset, data, 0, length);
        client.writeData(handle, position, data);
        // Advanced only after writeData returns. A failed write leaves the position where it was.
        position += length;
    }

    public void close() throws IOException {
        // A second close sends nothing.
        if (closed) {
            return;
        }
        // Set before sending, so a failed send still leaves the handle marked closed.
        closed = true;
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(CLOSE);
        // Request id 0, as four zero bytes after the type, then the handle.
        packet.write(new byte[4]);
        BinaryData.writeBlockChecked(handle, packet);
        client.sendRaw(packet.toByteArray());
    }
}
