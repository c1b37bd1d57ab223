package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RangeEvent} events: the event calls it when dispatched to it.
 */
public interface RangeHandler extends EventHandler {

    /**
     * Handles a {@link RangeEvent}.
     * @param event the event
     */
    void handle(RangeEvent event);
}
