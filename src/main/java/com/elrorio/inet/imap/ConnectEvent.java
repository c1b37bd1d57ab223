/*
 * Immutable event handed to ImapListener.connected, keeping the host as a string beside the firing
 * source object.
 */
package com.elrorio.inet.imap;

import java.util.EventObject;

/**
 * The client connected to a host.
 */
public class ConnectEvent extends EventObject {

    private final String host;

    public ConnectEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
