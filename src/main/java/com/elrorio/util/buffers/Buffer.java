package com.elrorio.util.buffers;

import java.io.IOException;

/**
 * A store of bytes that is written at its end and read from a read index.
 */
public interface Buffer {

    /** The next byte at the read index, or -1 when all is read. */
    int read() throws IOException;

    int read(byte[] bytes) throws IOException;

    /** Reads up to len bytes; returns their number, or -1 when all is read. */
    int read(byte[] bytes, int off, int len) throws IOException;

    /** The number of bytes written and not yet read. */
    long available();

    /**
     * Indexes are longs, so a buffer may hold more bytes than an int counts.
     */
    long getReadIndex();

    void setReadIndex(long readIndex);

    void write(int b) throws IOException;

    void write(byte[] bytes) throws IOException;

    void write(byte[] bytes, int off, int len) throws IOException;

    long getWriteIndex();

    /** Drops all that is written. */
    void resetWrite();

    /** Gives up the buffer's resources. */
    void close();
}
