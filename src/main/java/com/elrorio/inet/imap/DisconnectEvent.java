/*
 * Immutable event handed to ImapListener.disconnected with the host string; it shares its simple
 * name with the http package's DisconnectEvent.
 */
package com.elrorio.inet.imap;

import java.util.EventObject;

/**
 * The client disconnected from a host.
 */
public class DisconnectEvent extends EventObject {

    private final String host;

    public DisconnectEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
