/*
 * Holds the connecting client's host in a final field set by the constructor; accept casts each
 * handler it is given to ManagerConnectedListener and calls logManagerConnected.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** An administration client connected the server: its host. */
public class ManagerConnectedEvent extends AbstractDomainEvent {

    private final String host;

    public ManagerConnectedEvent(EventContext context, String host) {
        super(context);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    protected void accept(EventHandler handler) {
        ((ManagerConnectedListener) handler).logManagerConnected(this);
    }
}
