/*
 * Event passed to ProxyListener.disconnected, naming the host and port of the closed socket; both
 * are stored as given, with no checks.
 */
package com.elrorio.inet.proxy;

import java.util.EventObject;

/**
 * The socket to the server was closed.
 */
public class DisconnectedEvent extends EventObject {

    private final String host;
    private final int port;

    public DisconnectedEvent(Object source, String host, int port) {
        super(source);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
