package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ConnectionEvent} events: the event calls it when dispatched to it.
 */
public interface ConnectionEventHandler extends EventHandler {

    /**
     * Handles a {@link ConnectionEvent}.
     * @param event the event
     */
    void handle(ConnectionEvent event);
}
