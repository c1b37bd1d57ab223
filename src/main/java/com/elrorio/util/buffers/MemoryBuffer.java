/*
 * Holds buffered bytes in a growable byte array. readIndex marks the next byte to read and
 * writeIndex the end of written data, so available is their difference and reads never pass
 * writeIndex. Writes enlarge the array when free space runs out, keeping every byte at its offset.
 * close drops the array; after that each read and write fails through ensureOpen with an
 * IOException, while the index getters still answer.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

/**
 * Memory-based {@link Buffer} implementation.
 */
public class MemoryBuffer implements Buffer {

    /**
     * Backing store whose length is the capacity, which may exceed writeIndex; close sets it to
     * null.
     */
    private byte[] data;
    private int readIndex;
    private int writeIndex;

    public static int loopGuard;
    private static final String[] messages = new String[]{
            decodeString(toCharKey("")),
            decodeString(toCharKey(""))
    };

    /**
     * Creates a new buffer.
     *
     * @param initialSize initial size of a buffer
     */
    public MemoryBuffer(int initialSize) {
        // Sets capacity only; nothing is readable until written.
        data = new byte[initialSize];
    }

    /**
     * Creates new buffer with initial size of 1024 bytes.
     */
    public MemoryBuffer() {
        this(1024);
    }

    public int read() throws IOException {
        ensureOpen();
        // The mask returns the byte unsigned, so a stored -1 is read as 255 and cannot be confused
        // with the -1 end marker.
        return available() > 0 ? data[readIndex++] & 0xFF : -1;
    }

    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    public int read(byte[] bytes, int off, int len) throws IOException {
        int guard = loopGuard;
        ensureOpen();
        int available = (int) available();
        // Copies at most what is available: with 10 bytes available and len 50, 10 are copied and
        // 10 returned. With nothing available, 0 bytes are copied and -1 is returned.
        int toRead = len > available ? available : len;
        System.arraycopy(data, readIndex, bytes, off, toRead);
        readIndex += toRead;
        int result = available > 0 ? toRead : -1;
        if (guard != 0) {
            ++Event.loopGuard;
        }
        return result;
    }

    public long available() {
        return writeIndex - readIndex;
    }

    public long getReadIndex() {
        return readIndex;
    }

    public void setReadIndex(long readIndex) {
        // Accepts only offsets of written bytes, 0 through writeIndex - 1, so the int cast below
        // cannot truncate.
        Assert.inRangeInclusive(readIndex, 0L, writeIndex - 1, messages[0]);
        this.readIndex = (int) readIndex;
    }

    public void write(int b) throws IOException {
        ensureOpen();
        if (free() == 0) {
            // A full array grows by its own length, doubling capacity, e.g. 1024 to 2048.
            reallocate(data.length);
        }
        data[writeIndex++] = (byte) b;
    }

    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int off, int len) throws IOException {
        int guard = loopGuard;
        ensureOpen();
        if (free() < len) {
            // Grows by exactly the shortfall. With capacity 1024, writeIndex 1000 and len 100,
            // free is 24 and the extension is 76, so the new 1100-byte array ends where this write
            // ends.
            reallocate(len - free());
        }
        System.arraycopy(bytes, off, data, writeIndex, len);
        writeIndex += len;
        if (Event.loopGuard != 0) {
            guard++;
            loopGuard = guard;
        }
    }

    public long getWriteIndex() {
        return writeIndex;
    }

    public void resetWrite() {
        // Rewinds only the write end; the capacity and stored bytes stay, and readIndex is not
        // reset.
        writeIndex = 0;
    }

    public void close() {
        data = null;
    }

    private int free() {
        // Called only after ensureOpen has confirmed that data is not null.
        return data.length - writeIndex;
    }

    private void reallocate(int minExtension) {
        byte[] newBuffer = new byte[data.length + minExtension];
        // Copies the whole old array, so written bytes keep their offsets and both indexes stay
        // valid.
        System.arraycopy(data, 0, newBuffer, 0, data.length);
        data = newBuffer;
    }

    private void ensureOpen() throws IOException {
        // A null array is the closed state set by close.
        if (data == null) {
            throw new IOException(messages[1]);
        }
    }

    /**
     * @param string string to be transformed.
     * @return string as char array, if size of string is less than 2 its chars are being xored with '^'.
     */
    private static char[] toCharKey(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string is changed, XORed with 0x5e.
        if (chars.length == 1) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int _i = 0;
        for (int l = chars.length; l > _i; ++_i) {
            // Each character is XORed with one of five keys picked by its index modulo 5; the
            // result is interned.
            int _mod = _i % 5;
            char _key = 0;
            switch (_mod) {
                case 0:
                    _key = 16;
                    break;
                case 1:
                    _key = 31;
                    break;
                case 2:
                    _key = 116;
                    break;
                case 3:
                    _key = 77;
                    break;
                default:
                    _key = 94;
            }
            chars[_i] = (char) (chars[_i] ^ _key);
        }
        return new String(chars).intern();
    }

}
