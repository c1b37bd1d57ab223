package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DataRangeEvent} events: the event calls it when dispatched to it.
 */
public interface DataRangeEventHandler extends EventHandler {

    /**
     * Handles a {@link DataRangeEvent}.
     * @param event the event
     */
    void onDataRangeEvent(DataRangeEvent event);
}
