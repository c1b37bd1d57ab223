package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Queued byte data stream.
 * <p/>
 * Data is available as long as additional data can be enqueued or read operations are attempted on current queue.
 */
public class ByteQueueInputStream extends InputStream {

    private final List chunks = new ArrayList();

    private int readOffset;

    private boolean closed;

    /**
     * Enqueue data. Call is silently ignored if stream is closed or data is empty.
     *
     * @param data data to enqueue.
     * @throws IllegalArgumentException if <code>data</code> is <code>null</code>.
     */
    public synchronized void enqueue(byte[] data) {

        Assert.notNull(data);

        if (closed || data.length == 0) {
            return;
        }

        chunks.add(data);

        notifyAll();
    }

    public synchronized int available() {

        int available = 0;

        for (int i = 0, length = chunks.size(), chunkLength; i < length; ++i) {

            byte[] chunk = (byte[]) chunks.get(i);
            chunkLength = chunk.length;

            if (i == 0) {
                chunkLength -= readOffset;
            }

            available += chunkLength;
        }

        return available;
    }

    public synchronized int read() {

        if (!awaitData()) {
            return -1;
        }

        byte[] chunk = (byte[]) chunks.get(0);
        int value = chunk[readOffset++] & 0xff;

        discardConsumedChunk();

        return value;
    }

    public synchronized int read(byte[] buffer, int bufferOffset, int length) {

        Assert.isValidArray(buffer, bufferOffset, length);

        if (!awaitData()) {
            return -1;
        }

        byte[] chunk = (byte[]) chunks.get(0);

        int chunkLength = chunk.length;
        int chunkAvailableBytes = chunkLength - readOffset;
        int readLength = (length > chunkAvailableBytes) ? chunkAvailableBytes : length;

        System.arraycopy(chunk, readOffset, buffer, bufferOffset, readLength);
        readOffset += readLength;

        discardConsumedChunk();

        return readLength;
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    private void discardConsumedChunk() {

        byte[] chunk = (byte[]) chunks.get(0);

        if (readOffset >= chunk.length) {
            chunks.remove(0);
            readOffset = 0;
        }
    }

    private boolean awaitData() {

        while (!closed && chunks.size() == 0) {

            try {
                wait();
            } catch (Exception e) {
                // noop
            }
        }

        return chunks.size() > 0;
    }
}
