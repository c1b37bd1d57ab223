/*
 * Holds the address and socket options of one client connection and opens the socket from them in
 * createSocket. The constructor fixes host and port; the setters tune timeout, buffer sizes and
 * proxy, and must run before createSocket to take effect. A non-null proxy host switches
 * createSocket from a direct connect to the proxied path.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Where and how to open a client socket: host, port, connect timeout, socket buffer sizes and
 * an optional proxy.
 */
public class ConnectionParameters {

    private String host;
    private int port;
    /**
     * Connect timeout in milliseconds, 30 seconds unless set; Socket.connect treats 0 as no limit.
     */
    private int connectionTimeout = 30000;
    /**
     * Zero or less keeps the system's buffer size; only the direct path in createSocket applies
     * these two sizes.
     */
    private int sendBuffer;
    private int receiveBuffer;
    private String proxyHost;
    /**
     * Read only once setProxy has also given a proxy host.
     */
    private int proxyPort = 1080;
    private String proxyUserId;
    private String proxyPassword;
    private String proxyType;

    public ConnectionParameters(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSendBuffer(int sendBuffer) {
        this.sendBuffer = sendBuffer;
    }

    public void setReceiveBuffer(int receiveBuffer) {
        this.receiveBuffer = receiveBuffer;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyUserId() {
        return proxyUserId;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxy(String proxyType, String proxyHost, int proxyPort, String proxyUserId, String proxyPassword) {
        this.proxyType = proxyType;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Opens a socket to the host, through the proxy when one is set.
     */
    public Socket createSocket() throws IOException {
        Socket socket;
        if (proxyHost != null) {
            // The proxied socket gets the timeout and the proxy credentials but not the buffer
            // sizes.
            socket = TimedSocket.getSocket(host, port, connectionTimeout, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
        } else {
            socket = new Socket();
            // Sizes are set on the still unconnected socket so they are in place before the
            // connection is made.
            if (sendBuffer > 0) {
                socket.setSendBufferSize(sendBuffer);
            }
            if (receiveBuffer > 0) {
                socket.setReceiveBufferSize(receiveBuffer);
            }
            socket.connect(new InetSocketAddress(host, port), connectionTimeout);
        }
        return socket;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
