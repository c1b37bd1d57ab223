package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link HelpRequest} events: the event calls it when dispatched to it.
 */
public interface HelpRequestHandler extends EventHandler {

    /**
     * Handles a {@link HelpRequest}.
     * @param event the event
     */
    void handle(HelpRequest event);
}
