package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ClientDisconnectedEvent} events: the event calls it when dispatched to it.
 */
public interface EventHandler2 extends EventHandler {

    /**
     * Handles a {@link ClientDisconnectedEvent}.
     * @param event the event
     */
    void handle(ClientDisconnectedEvent event);
}
