package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link IndexedEvent} events: the event calls it when dispatched to it.
 */
public interface IndexedHandler extends EventHandler {

    /**
     * Handles an {@link IndexedEvent}.
     * @param event the event
     */
    void handle(IndexedEvent event);
}
