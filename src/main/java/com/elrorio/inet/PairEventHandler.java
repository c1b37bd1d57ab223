package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PairEvent} events: the event calls it when dispatched to it.
 */
public interface PairEventHandler extends EventHandler {

    /**
     * Handles a {@link PairEvent}.
     * @param event the event
     */
    void handle(PairEvent event);
}
