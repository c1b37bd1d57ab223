package com.elrorio.inet.protocol;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Way of moving a file's data between a local stream and a data connection (binary, text, ...).
 * Each method closes the stream it reads and reports to the listener.
 */
public interface Transfer
{
    /**
     * Moves local data to the connection.
     *
     * @param from     local data
     * @param to       connection
     * @param listener listener told of the progress and the end
     */
    void copy(InputStream from, OutputStream to, TransferListener listener);

    /**
     * Moves data from the connection to local storage.
     *
     * @param from     connection
     * @param to       local storage
     * @param listener listener told of the progress and the end
     */
    void transfer(InputStream from, OutputStream to, TransferListener listener);
}
