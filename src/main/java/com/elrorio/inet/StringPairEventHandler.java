package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link StringPairEvent} events: the event calls it when dispatched to it.
 */
public interface StringPairEventHandler extends EventHandler {

    /**
     * Handles a {@link StringPairEvent}.
     * @param event the event
     */
    void handle(StringPairEvent event);
}
