package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link StartRequest} events: the event calls it when dispatched to it.
 */
public interface StartRequestHandler extends EventHandler {

    /**
     * Handles a {@link StartRequest}.
     * @param event the event
     */
    void handle(StartRequest event);
}
