package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DataRangeCommand} events: the event calls it when dispatched to it.
 */
public interface DataRangeCommandListener extends EventHandler {

    /**
     * Handles a {@link DataRangeCommand}.
     * @param event the event
     */
    void handle(DataRangeCommand event);
}
