package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link KeyedRequest} events: the event calls it when dispatched to it.
 */
public interface KeyEventListener extends EventHandler {

    /**
     * Handles a {@link KeyedRequest}.
     * @param event the event
     */
    void handleKeyedRequest(KeyedRequest event);
}
