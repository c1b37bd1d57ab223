/*
 * Wraps one connected TCP socket as a Connection and passes streams, timeout, addresses, ports and
 * close straight to it. SSLSocketConnection reuses the static address helper for its plain socket.
 */
package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A connection over a plain TCP socket.
 */
public class SocketConnection implements Connection {

    private final Socket socket;

    public SocketConnection(Socket socket) {
        // A null socket is refused at once, so no later call needs a null check.
        if (socket == null) {
            throw new IllegalArgumentException();
        }
        this.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void setTimeout(int timeout) throws IOException {
        socket.setSoTimeout(timeout);
    }

    public String getLocalAddress() {
        return address(socket.getLocalAddress());
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public String getRemoteAddress() {
        return address(socket.getInetAddress());
    }

    public int getRemotePort() {
        return socket.getPort();
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already gone
        }
    }

    static String address(InetAddress address) {
        // Socket.getInetAddress gives null for an unconnected socket, and the helper then returns
        // null instead of throwing.
        return address == null ? null : address.getHostAddress();
    }

    @Override
    public String toString() {
        // Joins remote address and port with a colon; an unconnected socket prints "null:0".
        return getRemoteAddress() + ":" + getRemotePort();
    }
}
