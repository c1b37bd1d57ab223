package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link QuitRequest} events: the event calls it when dispatched to it.
 */
public interface QuitRequestHandler extends EventHandler {

    /**
     * Handles a {@link QuitRequest}.
     * @param event the event
     */
    void handle(QuitRequest event);
}
