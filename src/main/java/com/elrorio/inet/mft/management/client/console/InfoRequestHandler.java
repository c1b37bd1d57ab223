package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link InfoRequest} events: the event calls it when dispatched to it.
 */
public interface InfoRequestHandler extends EventHandler {

    /**
     * Handles a {@link InfoRequest}.
     * @param event the event
     */
    void handle(InfoRequest event);
}
