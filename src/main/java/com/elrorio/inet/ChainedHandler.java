package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ChainedEvent} events: the event calls it when dispatched to it.
 */
public interface ChainedHandler extends EventHandler {

    /**
     * Handles a {@link ChainedEvent}.
     * @param event the event
     */
    void handle(ChainedEvent event);
}
