package com.elrorio.util.net;

/**
 * Synchronous connection that supports raw byte reading and writing.
 */
public interface SyncRawConnection extends Connection{

    /**
     * Reads a byte from this connection.
     * @return the byte read.
     * @throws ConnectionException on any connection-related problems.
     */
    int read() throws ConnectionException;


    /**
     * Reads bytes from this connection.
     * @return the number of bytes read.
     * @throws ConnectionException on any connection-related problems.
     */
    int read(byte buffer[], int offset, int length) throws ConnectionException;


    /**
     * Writes a byte to this connection.
     * @param b the byte to write.
     * @throws ConnectionException on any connection-related problems.
     */
    void write(byte b) throws ConnectionException;


    /**
     * Writes bytes to this connection.
     * @param buffer the bytes to write.
     * @throws ConnectionException on any connection-related problems.
     */
    void write(byte buffer[], int offset, int length) throws ConnectionException;
}
