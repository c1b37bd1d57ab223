package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RefreshRequest} events: the event calls it when dispatched to it.
 */
public interface RefreshRequestHandler extends EventHandler {

    /**
     * Handles a {@link RefreshRequest}.
     * @param event the event
     */
    void handle(RefreshRequest event);
}
