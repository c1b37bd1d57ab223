package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link BinaryPairEvent} events: the event calls it when dispatched to it.
 */
public interface BinaryPairEventHandler extends EventHandler {

    /**
     * Handles a {@link BinaryPairEvent}.
     * @param event the event
     */
    void handle(BinaryPairEvent event);
}
