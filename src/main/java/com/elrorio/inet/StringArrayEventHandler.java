package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link StringArrayEvent} events: the event calls it when dispatched to it.
 */
public interface StringArrayEventHandler extends EventHandler {

    /**
     * Handles a {@link StringArrayEvent}.
     * @param event the event
     */
    void handle(StringArrayEvent event);
}
