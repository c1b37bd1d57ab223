/*
 * Holds the disconnecting client's host in a final field set by the constructor; accept casts each
 * handler it is given to ManagerDisconnectedListener and calls logManagerDisconnected.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** An administration client disconnected the server: its host. */
public class ManagerDisconnectedEvent extends AbstractDomainEvent {

    private final String host;

    public ManagerDisconnectedEvent(EventContext context, String host) {
        super(context);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    protected void accept(EventHandler handler) {
        ((ManagerDisconnectedListener) handler).logManagerDisconnected(this);
    }
}
