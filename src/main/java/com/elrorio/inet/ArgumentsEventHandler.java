package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ArgumentsEvent} events: the event calls it when dispatched to it.
 */
public interface ArgumentsEventHandler extends EventHandler {

    /**
     * Handles a {@link ArgumentsEvent}.
     * @param event the event
     */
    void handle(ArgumentsEvent event);
}
