package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LongValueEvent} events: the event calls it when dispatched to it.
 */
public interface LongValueEventHandler extends EventHandler {

    /**
     * Handles a {@link LongValueEvent}.
     * @param event the event
     */
    void handle(LongValueEvent event);
}
