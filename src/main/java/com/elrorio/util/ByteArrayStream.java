package com.elrorio.util;

/**
 * This class implements a simple in-memory FIFO byte buffer
 * that grows as data is written into it.
 */
public class ByteArrayStream {

    public static final int EOF = -1;

    private static final int DEFAULT_LENGTH = 10;

    private byte[] buf = null;  // internal data buffer

    private int readPos = 0;
    private int writePos = 0;

    public ByteArrayStream(byte[] initial) {
        Assert.notNull(initial);
        buf = initial.clone();
        writePos = buf.length;
    }

    public ByteArrayStream(int initialSize) {
        buf = new byte[initialSize];
    }

    public ByteArrayStream() {
        this(DEFAULT_LENGTH);
    }

    /**
     * Return number of bytes available at this moment
     * without blocking.
     */
    public synchronized int available() {
        return writePos - readPos;
    }

    /**
     * Write a given byte into the buffer.
     *
     * @param value        data to write
     */
    public synchronized void write(int value) {
        adjustSpace(1);
        buf[writePos++] = (byte)(value & 0xFF);
    }

    /**
     * Write a given byte array into the buffer.
     *
     * @param value        data to write
     * @param offset    start position in given byte array
     * @param length    number of bytes to write
     */
    public synchronized void write(byte[] value, int offset, int length) {
        Assert.isValidArray(value, offset, length);
        adjustSpace(length);
        System.arraycopy(value, offset, buf, writePos, length);
        writePos += length;
    }

    /**
     * Write all bytes from the specified byte array into
     * the buffer.
     *
     * @param value            bytes to write
     */
    public void write(byte[] value) {
        write(value, 0, value.length);
    }

    /**
     * Read a single byte from the buffer.
     *
     * @return - integer containing the read byte. The high
     * order bits of the return value are zero, i.e., if
     * the read byte is negative then the return value will be
     * 0x000000<b>XX</b>. If the stream end was reached, then
     * the return value will be <code>-1</code>.
     */
    public synchronized int read() {
        if (available() == 0) {
            return EOF;
        }
        return buf[readPos++] & 0xFF;
    }

    /**
     * Read bytes from the stream, putting them into the
     * given byte array.
     *
     * @param value        byte array to place data into
     * @param offset    offset in byte array to write first data
     * @param length    number of bytes to read into byte array
     * @return - number of bytes actually read, can be less than
     * the given <code>length</code> if there are not enough bytes in
     * the stream. If the stream end is reached, then
     * the return value will be <code>-1</code>.
     */
    public synchronized int read(byte[] value, int offset, int length) {
        Assert.isValidArray(value, offset, length);
        if (available() == 0) {
            return EOF;
        }
        int n = available() > length? length: available();
        System.arraycopy(buf, readPos, value, offset, n);
        readPos += n;
        return n;
    }

    /**
     * Read bytes from the stream, putting them into the
     * given byte array.
     *
     * @return - number of bytes actually read, can be less than
     * the length of the given byte array if there are not
     * enough bytes in the stream. If the stream end is reached, then
     * the return value will be <code>EOF</code>.
     */
    public int read(byte[] value) {
        return read(value, 0, value.length);
    }

    // checks if enough space for requested number of bytes
    // available, and reallocates if necessary

    private void adjustSpace(int length) {
        if (buf.length - writePos >= length) {
            // no adjustment necessary:
            // already enough space available
            return;
        }
        // determine required amount of space
        int required = available() + length;
        // double the current capacity until the data fits
        int n = buf.length > 0? buf.length: DEFAULT_LENGTH;
        while (n < required)
            n *= 2;

        // move unread data to the start of the new buffer
        byte[] t = new byte[n];
        System.arraycopy(buf, readPos, t, 0, available());
        n = available();
        buf = t;
        readPos = 0;
        writePos = n;
    }

}
