package com.elrorio.inet.proxy;

import java.util.EventObject;

/**
 * The socket reached the server (through the proxy when one is set).
 */
public class ConnectedEvent extends EventObject {

    private final String host;
    private final int port;

    /**
     * EventObject refuses a null source, so the one firing the event must pass itself or another
     * object.
     */
    public ConnectedEvent(Object source, String host, int port) {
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
