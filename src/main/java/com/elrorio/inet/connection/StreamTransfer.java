/*
 * Copies bytes unchanged from source to sink through one buffer, counting them and timing the
 * copy.
 */
package com.elrorio.inet.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Binary transfers of a {@link RemoteFileClient}: the bytes as they are.
 */
class StreamTransfer extends AbstractTransfer {

    private static final int BINARY_MODE = 0;

    StreamTransfer(RemoteFileClient client) {
        this(client, BINARY_MODE);
    }

    /**
     * Lets a subclass such as MimeAwareTransfer reuse this copy loop under its own mode value.
     */
    protected StreamTransfer(RemoteFileClient client, int mode) {
        super(client, mode);
    }

    @Override
    protected void transferBuffer(InputStream in, OutputStream out, byte[] buffer) throws ClientException {
        bytesTransferred = 0;
        startTime = System.currentTimeMillis();
        try {
            int count = in.read(buffer);
            // A read of -1 ends the loop, and cancellation stops it between reads. After a cancel
            // the stream is still flushed and endTime still set, so the method returns normally
            // after a partial copy.
            while (count >= 0 && !client.isCancelled()) {
                out.write(buffer, 0, count);
                bytesTransferred += count;
                reportProgress();
                count = in.read(buffer);
            }
            out.flush();
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
        endTime = System.currentTimeMillis();
    }
}
