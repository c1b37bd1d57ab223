package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DomainsRequest} events: the event calls it when dispatched to it.
 */
public interface DomainsRequestHandler extends EventHandler {

    /**
     * Handles a {@link DomainsRequest}.
     * @param event the event
     */
    void handle(DomainsRequest event);
}
