package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DataCommand} events: the event calls it when dispatched to it.
 */
public interface DataCommandHandler extends EventHandler {

    /**
     * Handles a {@link DataCommand}.
     * @param event the event
     */
    void onDataCommand(DataCommand event);
}
