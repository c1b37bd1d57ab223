package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A TLS layer over the socket of a plain connection. While it is the owner of that socket, closing
 * it closes the socket too; with SSL shutdown on, closing first ends the TLS session
 * (close_notify), so that the plain socket can go on without it.
 */
public class SSLSocketConnection implements Connection {

    private final Socket plainSocket;
    private final SSLSocket socket;
    /**
     * False until setOwner(true), so by default closing leaves the plain socket open.
     */
    private boolean owner;
    private boolean shutdownSSL = true;
    private boolean closed;

    public SSLSocketConnection(SocketConnection connection, SSLSocketFactory factory) throws IOException {
        plainSocket = connection.getSocket();
        // autoClose is false: closing the TLS socket never closes the plain one; only the owner
        // flag does.
        socket = (SSLSocket) factory.createSocket(plainSocket,
            plainSocket.getInetAddress().getHostAddress(), plainSocket.getPort(), false);
    }

    public SSLSocket getSocket() {
        return socket;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setShutdownSSL(boolean shutdownSSL) {
        this.shutdownSSL = shutdownSSL;
    }

    /**
     * Hands the plain socket under this connection on to a new plain connection; this connection
     * no longer owns it.
     */
    public SocketConnection toSocketConnection() {
        // From here on, close no longer closes the socket that the new connection uses.
        owner = false;
        return new SocketConnection(plainSocket);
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
        return SocketConnection.address(plainSocket.getLocalAddress());
    }

    public int getLocalPort() {
        return plainSocket.getLocalPort();
    }

    public String getRemoteAddress() {
        return SocketConnection.address(plainSocket.getInetAddress());
    }

    public int getRemotePort() {
        return plainSocket.getPort();
    }

    public synchronized boolean isClosed() {
        // Also counts as closed once the plain socket has been closed underneath.
        return closed || plainSocket.isClosed();
    }

    public synchronized void close() {
        // A second close does nothing.
        if (closed) {
            return;
        }
        closed = true;
        // Closing the TLS socket sends close_notify over the plain socket, which is still open at
        // this point.
        if (shutdownSSL) {
            try {
                socket.close();
            } catch (IOException e) {
                // the peer may be gone already
            }
        }
        // Comes after the TLS shutdown, so close_notify goes out before the socket closes.
        if (owner) {
            try {
                plainSocket.close();
            } catch (IOException e) {
                // already gone
            }
        }
    }
}
