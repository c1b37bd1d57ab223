/*
 * Opens one passive data connection on demand and sends a transfer command over the owner's
 * control dialogue. acceptConnection first connects to host, or once to fallbackHost when that
 * differs, and only then writes the command. It then wraps the socket in TLS with the control
 * connection's context when secure, and reads one reply from the owner whether that step succeeds
 * or fails. close releases whichever socket was kept last.
 */
package com.elrorio.inet.r;

import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * A passive data connection: opened to the address that the server gave (or, when that one
 * cannot be reached, to the other host given, usually the control connection's), through the
 * proxy when one is set, and under TLS when the data is protected.
 */
class SocketDataChannel implements DataChannel {

    private final FtpConnection owner;
    private final FtpConnection control;
    private final String host;
    private final String fallbackHost;
    private final int port;
    private final int timeout;
    private final boolean secure;
    /**
     * Not final, since setClientMode may change it before the handshake; true makes this end take
     * the TLS server role.
     */
    private boolean clientMode;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserId;
    private String proxyPassword;
    private String proxyType;
    /**
     * Holds the plain socket, then the TLS socket once its handshake succeeds, so close shuts the
     * outer layer.
     */
    private Socket socket;

    SocketDataChannel(FtpConnection owner, FtpConnection control, String host, String fallbackHost, int port, int timeout,
                      boolean secure, boolean clientMode) {
        this.owner = owner;
        this.control = control;
        this.host = host;
        this.fallbackHost = fallbackHost;
        this.port = port;
        this.timeout = timeout;
        this.secure = secure;
        this.clientMode = clientMode;
    }

    SocketDataChannel(FtpConnection owner, FtpConnection control, String host, String fallbackHost, int port, int timeout,
                      boolean secure, boolean clientMode, String proxyHost, int proxyPort, String proxyUserId,
                      String proxyPassword, String proxyType) {
        this(owner, control, host, fallbackHost, port, timeout, secure, clientMode);
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    void setClientMode(boolean clientMode) {
        this.clientMode = clientMode;
    }

    public Socket acceptConnection(String command) throws FtpException {
        Socket data;
        try {
            // Connecting comes before the command is written, so failing on both hosts throws
            // without sending anything.
            data = open(host);
        } catch (IOException first) {
            // A null fallback, or one equal to host, skips the second try and rethrows the first
            // failure as FtpException.
            if (fallbackHost == null || fallbackHost.equals(host)) {
                throw new FtpException(first.getMessage(), first);
            }
            try {
                data = open(fallbackHost);
            } catch (IOException second) {
                throw new FtpException(second.getMessage(), second);
            }
        }
        socket = data;
        owner.writeCommand(command);
        try {
            if (secure) {
                SSLContext context = FtpConnection.getSslContextOf(control);
                // True makes closing the TLS socket also close the plain one; host and port are
                // passed even when the fallback host was reached.
                SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(data, host, port, true);
                // Roles are inverted: clientMode false gives a client-side handshake.
                tls.setUseClientMode(!clientMode);
                tls.startHandshake();
                socket = tls;
            }
            return socket;
        } catch (IOException e) {
            // A failed handshake drops the socket rather than return it half-open.
            close();
            throw new FtpException(e.getMessage(), e);
        } finally {
            // Runs on success and failure alike, keeping the control dialogue in step with the
            // command written.
            owner.readReply();
        }
    }

    private Socket open(String address) throws IOException {
        if (proxyHost != null) {
            return TimedSocket.getSocket(address, port, timeout, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
        }
        Socket s = new Socket();
        // One timeout, in milliseconds, bounds both the connect and each later read.
        s.connect(new InetSocketAddress(address, port), timeout);
        s.setSoTimeout(timeout);
        return s;
    }

    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
            // Cleared so a second close does nothing.
            socket = null;
        }
    }
}
