/*
 * Presents standard input and output as a Connection; closing only marks it closed and flushes, so
 * the process streams stay usable afterwards.
 */
package com.elrorio.inet.util.connection;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The process's own console (standard input and output) as a connection. Closing it leaves the
 * standard streams open.
 */
public class ConsoleConnection implements Connection {

    private volatile boolean closed;

    public InputStream getInputStream() {
        return System.in;
    }

    public OutputStream getOutputStream() {
        // Each call wraps System.out anew; passing whole arrays avoids FilterOutputStream's
        // byte-at-a-time write, and close only flushes.
        return new FilterOutputStream(System.out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        };
    }

    /**
     * Standard streams have no read timeout, so the value is ignored.
     */
    public void setTimeout(int timeout) {
    }

    public String getLocalAddress() {
        // Fixed loopback values with port 0, as no socket exists.
        return "127.0.0.1";
    }

    public int getLocalPort() {
        return 0;
    }

    public String getRemoteAddress() {
        return "127.0.0.1";
    }

    public int getRemotePort() {
        return 0;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        System.out.flush();
    }
}
