package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link KeyPairEvent} events: the event calls it when dispatched to it.
 */
public interface KeyPairEventHandler extends EventHandler {

    /**
     * Handles a {@link KeyPairEvent}.
     * @param event the event
     */
    void handle(KeyPairEvent event);
}
