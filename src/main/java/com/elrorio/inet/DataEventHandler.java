package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DataEvent} events: the event calls it when dispatched to it.
 */
public interface DataEventHandler extends EventHandler {

    /**
     * Handles a {@link DataEvent}.
     * @param event the event
     */
    void handle(DataEvent event);
}
