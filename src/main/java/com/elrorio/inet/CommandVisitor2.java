package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PingMessage} events: the event calls it when dispatched to it.
 */
public interface CommandVisitor2 extends EventHandler {

    /**
     * Handles a {@link PingMessage}.
     * @param event the event
     */
    void handle(PingMessage event);
}
