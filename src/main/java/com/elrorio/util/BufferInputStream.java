/*
 * Reads bytes out of a Buffer from a position of its own, checking the buffer's current length on
 * every call, so bytes appended after construction become readable. reset always rewinds to
 * position 0.
 */
package com.elrorio.util;

import java.io.InputStream;

public final class BufferInputStream extends InputStream {

    private Buffer buffer;
    private int index;

    public BufferInputStream(Buffer buffer) {
        setBuffer(buffer);
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public void setBuffer(Buffer buffer) {
        Assert.notNull(buffer);

        this.buffer = buffer;
        reset();
    }

    @Override
    public int available() {
        return buffer.getLength() - index;
    }

    @Override
    public int read() {
        if (available() == 0) {
            return -1;
        }
        // Masking keeps results in 0..255 so that -1 can signal the end.
        return buffer.getBuffer()[index++] & 0xFF;
    }

    @Override
    public int read(byte[] b, int offset, int length) {
        Assert.isValidArray(b, offset, length);

        int available = available();
        if (available == 0) {
            // Returns -1 when nothing is left, even when length is 0.
            return -1;
        }

        if (length > available) {
            length = available;
        }
        // Reads from getBuffer on each call, so it follows any reallocation of the array.
        System.arraycopy(buffer.getBuffer(), index, b, offset, length);
        index += length;

        return length;
    }

    @Override
    public void reset() {
        index = 0;
    }

}
