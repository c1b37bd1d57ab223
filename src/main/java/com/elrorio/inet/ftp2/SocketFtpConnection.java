/*
 * Owns at most one data or control socket and one listening server socket. The plain connect opens
 * an outbound TCP socket; the TLS overload does that first, then wraps the socket in an SSLSocket
 * and completes the handshake before replacing the field. listen and accept serve the reverse
 * direction: listen opens a server socket in a port range, and accept waits for one peer, adopts
 * it and closes the listener. Keep-alive and the read timeout are stored and applied by configure
 * to each new socket, so they should be set before connecting.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.ssl.TlsNegotiator;
import com.elrorio.inet.util.ServerSocketUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * An FTP connection over a TCP socket, or a TLS socket when key or trust stores are given.
 */
public class SocketFtpConnection implements FtpConnection {

    private Socket socket;
    private ServerSocket serverSocket;
    private boolean keepAlive;
    private int readTimeout;
    private int writeTimeout;

    public Socket getSocket() {
        return socket;
    }

    public ServerSocket getServerSocket() {
        return serverSocket;
    }

    public void connect(String host, int port, String localAddress, int localPort) throws FtpException {
        // Drops any earlier socket and listener first, so reusing the instance leaves neither of
        // them open.
        close();
        Socket s = new Socket();
        try {
            if (localAddress != null || localPort > 0) {
                // Binds only when a local address or port is requested; a null address with a port
                // binds to the wildcard address.
                s.bind(new InetSocketAddress(localAddress == null ? null : InetAddress.getByName(localAddress), localPort));
            }
            // writeTimeout limits how long the connect may take; 0 waits without a limit.
            s.connect(new InetSocketAddress(host, port), writeTimeout);
            configure(s);
            // The field is assigned only after configure succeeds, so a failure leaves it unset
            // and closes the half-opened socket.
            socket = s;
        } catch (IOException e) {
            closeQuietly(s);
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void connect(String host, int port, String localAddress, int localPort, KeyStore keyStore, String keyStorePassword,
                        KeyStore trustStore, String trustStorePassword, String protocol) throws FtpException {
        connect(host, port, localAddress, localPort);
        try {
            SSLContext context = SSLContext.getInstance(protocol == null || protocol.length() == 0 ? "TLS" : protocol);
            KeyManagerFactory keys = null;
            if (keyStore != null) {
                keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // A null password is passed as an empty char array.
                keys.init(keyStore, keyStorePassword == null ? new char[0] : keyStorePassword.toCharArray());
            }
            TrustManagerFactory trust = null;
            if (trustStore != null) {
                trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(trustStore);
            }
            // Null key or trust managers make SSLContext fall back to its default ones.
            context.init(keys == null ? null : keys.getKeyManagers(), trust == null ? null : trust.getTrustManagers(), null);
            // autoClose true means closing the SSLSocket also closes the plain socket it wraps.
            SSLSocket secure = (SSLSocket) context.getSocketFactory().createSocket(socket, host, port, true);
            secure.setUseClientMode(true);
            if (trustStore == null && !TlsNegotiator.isAddress(host)) {
                // the default trust and a host name: the certificate must be for it
                TlsNegotiator.checkHostName(secure);
            }
            // Forces the handshake here, so certificate and protocol errors surface in connect
            // rather than on the first read.
            secure.startHandshake();
            socket = secure;
        } catch (Exception e) {
            // Closes the plain socket as well, so a failed TLS setup leaves no connection behind.
            close();
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void listen(int portRangeStart, int portRangeEnd, String localAddress) throws FtpException {
        closeServerSocket();
        try {
            serverSocket = ServerSocketUtil.createServerSocket(portRangeStart, portRangeEnd);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void accept(String localAddress, int localPort) throws FtpException {
        if (serverSocket == null) {
            throw new FtpException("not listening");
        }
        try {
            if (writeTimeout > 0) {
                // writeTimeout also limits the wait for the peer; with 0 the server socket keeps
                // its own timeout.
                serverSocket.setSoTimeout(writeTimeout);
            }
            Socket s = serverSocket.accept();
            configure(s);
            socket = s;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            // The listener serves a single accept and is closed whether or not a peer arrived.
            closeServerSocket();
        }
    }

    private void configure(Socket s) throws IOException {
        s.setKeepAlive(keepAlive);
        s.setSoTimeout(readTimeout);
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public InputStream getInputStream() throws FtpException {
        try {
            // Before any connect the socket is null; the resulting NullPointerException is caught
            // here and rethrown as FtpException.
            return socket.getInputStream();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public OutputStream getOutputStream() throws FtpException {
        try {
            return socket.getOutputStream();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        if (socket != null) {
            try {
                // Takes effect on the live socket at once and is also stored for later sockets.
                socket.setSoTimeout(readTimeout);
            } catch (IOException e) {
                // applies to the next connection
            }
        }
    }

    /**
     * The time allowed to connect or to be connected to.
     */
    public void setWriteTimeout(int writeTimeout) {
        // Only stored: it takes effect at the next connect or accept, not on an open socket.
        this.writeTimeout = writeTimeout;
    }

    public void close() {
        closeServerSocket();
        if (socket != null) {
            closeQuietly(socket);
            socket = null;
        }
    }

    private void closeServerSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
            serverSocket = null;
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
