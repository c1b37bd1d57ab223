package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DataEvent}, {@link HexDataEvent} events: the event calls it when dispatched to it.
 */
public interface DataEventHandler extends EventHandler {

    /**
     * Handles a {@link DataEvent}.
     * @param event the event
     */
    void handle(DataEvent event);

    /**
     * Handles a {@link HexDataEvent}.
     * @param event the event
     */
    void handle(HexDataEvent event);
}
