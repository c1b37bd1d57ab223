package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way byte stream to a peer (a socket, a TLS socket, the console).
 */
public interface Connection {

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    /**
     * Sets the read timeout in milliseconds (0: none).
     */
    void setTimeout(int timeout) throws IOException;

    /**
     * For an SSH channel these describe the socket beneath the session, not the channel.
     */
    String getLocalAddress();

    int getLocalPort();

    String getRemoteAddress();

    int getRemotePort();

    boolean isClosed();

    /**
     * Closes the connection; closing a closed connection does nothing.
     */
    void close();
}
