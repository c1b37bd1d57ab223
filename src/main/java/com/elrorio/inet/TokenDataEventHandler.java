package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TokenDataEvent} events: the event calls it when dispatched to it.
 */
public interface TokenDataEventHandler extends EventHandler {

    /**
     * Handles a {@link TokenDataEvent}.
     * @param event the event
     */
    void handle(TokenDataEvent event);
}
