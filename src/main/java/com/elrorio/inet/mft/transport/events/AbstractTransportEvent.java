/*
 * Base for events tied to one network connection, exposing the server (local end) and client
 * (remote end) address and port of that connection.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;

public abstract class AbstractTransportEvent extends AbstractDomainEvent {
    protected final Connection connection;
    /**
     * Static flag shared by all events; UserLoginEvent may flip it, and ServiceStartEvent reads it
     * to decide whether to increment Event.counter.
     */
    public static boolean transportEventToggle;
    protected AbstractTransportEvent(EventContext context, Connection connection) {
        super(context);
        this.connection = connection;
    }

    /**
     * The connection must be non-null, since each getter calls it directly.
     */
    public String getServerIP() {
        return connection.getLocalAddress();
    }

    public int getServerPort() {
        return connection.getLocalPort();
    }

    public String getClientIP() {
        return connection.getRemoteAddress();
    }

    public int getClientPort() {
        return connection.getRemotePort();
    }
}
