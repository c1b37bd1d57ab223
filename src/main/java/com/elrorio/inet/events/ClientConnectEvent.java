/*
 * Immutable event that carries the host name, address and port of a connection that was made, next
 * to the origin that EventObject keeps as its source; all three values are stored as given,
 * without checks.
 */
package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * Tells a {@link ClientEventListener} that a connection to a host was made.
 */
public class ClientConnectEvent extends EventObject {

    private final String host;
    private final String address;
    private final int port;

    public ClientConnectEvent(Object origin, String host, String address, int port) {
        super(origin);
        this.host = host;
        this.address = address;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}
