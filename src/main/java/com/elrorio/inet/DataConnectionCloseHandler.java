package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DataConnectionCloseEvent} events: the event calls it when dispatched to it.
 */
public interface DataConnectionCloseHandler extends EventHandler {

    /**
     * Handles a {@link DataConnectionCloseEvent}.
     * @param event the event
     */
    void onDataConnectionClose(DataConnectionCloseEvent event);
}
