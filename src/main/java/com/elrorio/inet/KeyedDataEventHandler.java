package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link KeyedDataEvent} events: the event calls it when dispatched to it.
 */
public interface KeyedDataEventHandler extends EventHandler {

    /**
     * Called once for each event dispatched to this handler.
     */
    void handle(KeyedDataEvent event);
}
