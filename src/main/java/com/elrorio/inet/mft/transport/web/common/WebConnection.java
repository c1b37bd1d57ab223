/*
 * Connection for a web session that copies the local and remote address and port from the HTTP
 * request at construction and holds whatever streams it was given. The streams may be null; the
 * stream getters then throw IOException instead of returning null. Closing only sets a flag;
 * nothing is released.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * The connection of a web session: the addresses of the HTTP request that opened it, and the
 * streams it was given (none for a session that spans several requests).
 */
public class WebConnection implements Connection {
    private final String localAddress;
    private final int localPort;
    private final String remoteAddress;
    private final int remotePort;
    private final InputStream in;
    private final OutputStream out;
    /**
     * Volatile, so a close made on one thread is seen by isClosed on another.
     */
    private volatile boolean closed;

    /**
     * The request itself is not kept; only its four address values are read here, once.
     */
    public WebConnection(HttpServletRequest request, InputStream in, OutputStream out) {
        this.localAddress = request.getLocalAddr();
        this.localPort = request.getLocalPort();
        this.remoteAddress = request.getRemoteAddr();
        this.remotePort = request.getRemotePort();
        this.in = in;
        this.out = out;
    }

    public InputStream getInputStream() throws IOException {
        if (in == null) {
            throw new IOException();
        }
        return in;
    }

    public OutputStream getOutputStream() throws IOException {
        if (out == null) {
            throw new IOException();
        }
        return out;
    }

    /**
     * Does nothing; the timeout value is ignored.
     */
    public void setTimeout(int timeout) {
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Neither stream is closed; the flag is all that changes.
     */
    public void close() {
        closed = true;
    }
}
