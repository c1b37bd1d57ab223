/*
 * An OutputStream that collects written bytes in a fixed buffer and sends them through the
 * PacketSender when the buffer fills or when flush is called. Each chunk is no larger than the
 * TransferWindow currently allows, and it is charged to the window with consume before it is sent.
 * flush holds the stream's lock and then the window's monitor, and waits on the window while the
 * window reports no space. close sets the closed flag and wakes those waiters, so a blocked flush
 * ends with an IOException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class BufferedPacketStream
extends OutputStream {
    /**
     * Passed unchanged to every send call, together with each chunk; it may be null.
     */
    private final Long length;
    private final TransferWindow sink;
    /**
     * The constructor narrows size with an int cast. A size above Integer.MAX_VALUE therefore
     * wraps, for example 2^31 becomes negative, and the buffer allocation then fails.
     */
    private final int bufferSize;
    private final PacketSender channel;
    private final byte[] buffer;
    /**
     * The number of buffered bytes not yet sent, always between 0 and buffer.length.
     */
    private int count;
    /**
     * close sets this flag and then takes the window monitor to notify, so a waiter that wakes in
     * awaitSpace sees the new value.
     */
    private boolean closed;
    private static final String[] strings = {BufferedPacketStream.decodeString(BufferedPacketStream.decodeChars("")), BufferedPacketStream.decodeString(BufferedPacketStream.decodeChars(""))};

    public BufferedPacketStream(Long length, TransferWindow window, long size, PacketSender sender) {
        this.length = length;
        Assert.notNull(window);
        this.sink = window;
        Assert.greater(size, 0L, strings[0]);
        this.bufferSize = (int)size;
        Assert.notNull(sender);
        this.channel = sender;
        this.buffer = new byte[this.bufferSize];
    }

    @Override
    public synchronized void flush() throws IOException {
        // Example: with 10 bytes pending, 4 bytes of window space and a buffer of 8, the loop
        // sends chunks of 4, 4 and 2. Before each chunk it waits whenever available() returns 0.
        TransferWindow window = this.sink;
        // Holding the window monitor is needed because awaitSpace calls sink.wait; without it,
        // wait throws IllegalMonitorStateException.
        synchronized (window) {
            int offset = 0;
            while (offset < this.count) {
                this.awaitSpace();
                byte[] chunk = new byte[this.chunkSize(this.count - offset)];
                System.arraycopy(this.buffer, offset, chunk, 0, chunk.length);
                offset += chunk.length;
                this.sink.consume(chunk.length);
                this.channel.send(this.length, chunk);
            }
            this.count = 0;
        }
    }

    @Override
    public synchronized void write(int value) throws IOException {
        // No closed check is made here. When this byte fills the buffer, flush runs at once, so
        // the buffer is never left full between calls.
        this.buffer[this.count++] = (byte)value;
        this.flushIfFull();
    }

    @Override
    public synchronized void write(byte[] bytes, int off, int len) throws IOException {
        Assert.isValidArray(bytes, off, len);
        int remaining = len;
        int position = off;
        // Each pass copies at most the free room in the buffer. Example: with a buffer of 8, count
        // 6 and len 5, it copies 2 bytes, flushes, and then copies 3.
        while (remaining > 0) {
            int chunk = this.buffer.length - this.count;
            chunk = chunk > remaining ? remaining : chunk;
            System.arraycopy(bytes, position, this.buffer, this.count, chunk);
            position += chunk;
            remaining -= chunk;
            this.count += chunk;
            this.flushIfFull();
        }
    }

    @Override
    public void close() {
        this.closed = true;
        TransferWindow window = this.sink;
        synchronized (window) {
            this.sink.notifyAll();
        }
    }

    private void flushIfFull() throws IOException {
        if (this.count == this.buffer.length) {
            this.flush();
        }
    }

    private void awaitSpace() throws IOException {
        // The loop checks again after every wakeup, because wait can return spuriously or after a
        // notify for another reason. Interrupts are caught and the loop goes on waiting.
        while (!this.closed && this.sink.available() == 0) {
            try {
                this.sink.wait();
            }
            catch (Exception exception) {}
        }
        // Once the stream is closed, this throws even if window space has appeared in the
        // meantime.
        if (this.closed) {
            throw new IOException(strings[1]);
        }
    }

    /**
     * Returns the smallest of the pending byte count, the window space and the buffer size.
     */
    private int chunkSize(int pending) {
        return Math.min(pending, Math.min(this.sink.available(), this.bufferSize));
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            int index = 0;
            // Only a one-character input is changed here; any other input passes through
            // unchanged.
            chars[index] = (char)(chars[index] ^ 0x2E);
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string table
    private static String decodeString(char[] chars) {
        int length;
        char[] source = chars;
        for (int i = 0; (length = source.length) > i; ++i) {
            int index = i;
            chars = BufferedPacketStream.xorAt(length, chars, i, index, source[index]);
        }
        return new String(source).intern();
    }

    /**
     * The incoming key is replaced by one of five masks, chosen by position mod 5.
     */
    private static char[] xorAt(int key, char[] chars, int position, int index, char value) {
        char[] result;
        char original = value;
        char[] target = result = chars;
        int slot = index;
        switch (position % 5) {
            case 0: {
                key = 73;
                break;
            }
            case 1: {
                key = 44;
                break;
            }
            case 2: {
                key = 5;
                break;
            }
            case 3: {
                key = 10;
                break;
            }
            default: {
                key = 46;
            }
        }
        target[slot] = (char)(original ^ key);
        return result;
    }
}
