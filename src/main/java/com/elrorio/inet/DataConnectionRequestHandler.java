package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DataConnectionRequest} events: the event calls it when dispatched to it.
 */
public interface DataConnectionRequestHandler extends EventHandler {

    /**
     * Handles a {@link DataConnectionRequest}.
     * @param event the event
     */
    void onDataConnectionRequest(DataConnectionRequest event);
}
