/*
 * Event passed to PopListener.connected; it carries only the host name, stored as given, beside
 * its source.
 */
package com.elrorio.inet.pop3;

import java.util.EventObject;

/**
 * The client connected to a host.
 */
public class ConnectedEvent extends EventObject {

    private final String host;

    public ConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
