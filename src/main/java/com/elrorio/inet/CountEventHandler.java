package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link CountEvent} events: the event calls it when dispatched to it.
 */
public interface CountEventHandler extends EventHandler {

    /**
     * Handles a {@link CountEvent}.
     * @param event the event
     */
    void onCount(CountEvent event);
}
