package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when a client connection opens, before any login. It carries no account, so only
 * connection addresses and ports are available.
 */
public final class UserConnectEvent extends AbstractTransportEvent {

    public UserConnectEvent(EventContext context, Connection connection) {
        super(context, connection);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserConnectEvent event);
    }
}
