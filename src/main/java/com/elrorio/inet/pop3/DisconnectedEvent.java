/*
 * Event passed to PopListener.disconnected, naming the host the client left; it carries no reason
 * and no port.
 */
package com.elrorio.inet.pop3;

import java.util.EventObject;

/**
 * The client disconnected from a host.
 */
public class DisconnectedEvent extends EventObject {

    private final String host;

    public DisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
