package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Tells a {@link ProtocolSession} that its connection has news for it.
 */
public class ProtocolEvent extends InetEvent {

    /**
     * Handler of {@link ProtocolEvent} events.
     */
    public interface Handler extends EventHandler {
        void handle(ProtocolEvent event);
    }

    public ProtocolEvent(Session session) {
        super(session);
    }

    /**
     * A handler that does not implement Handler fails here with a ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
