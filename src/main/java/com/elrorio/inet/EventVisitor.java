package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LongEvent} events: the event calls it when dispatched to it.
 */
public interface EventVisitor extends EventHandler {

    /**
     * Handles a {@link LongEvent}.
     * @param event the event
     */
    void onLongEvent(LongEvent event);
}
