package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link AuthRequest} events: the event calls it when dispatched to it.
 */
public interface AuthRequestHandler extends EventHandler {

    /**
     * Handles a {@link AuthRequest}.
     * @param event the event
     */
    void handle(AuthRequest event);
}
