package com.elrorio.inet.file;

import java.io.IOException;

/**
 * An open remote file: reads and writes go on from the current position.
 */
public interface FileHandle {

    /** Moves the current position. */
    void seek(long offset) throws IOException;

    /**
     * Reads from the current position.
     * @return the number of bytes read, or -1 at the end of the file
     */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /** Writes at the current position. */
    void write(byte[] buffer, int offset, int length) throws IOException;

    /** Closes the handle on the server. */
    void close() throws IOException;
}
