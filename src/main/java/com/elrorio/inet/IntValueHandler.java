package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link IntValueEvent} events: the event calls it when dispatched to it.
 */
public interface IntValueHandler extends EventHandler {

    /**
     * Handles an {@link IntValueEvent}.
     * @param event the event
     */
    void handle(IntValueEvent event);
}
