package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link MessageEvent} events: the event calls it when dispatched to it.
 */
public interface MessageEventHandler extends EventHandler {

    /**
     * Handles a {@link MessageEvent}.
     * @param event the event
     */
    void handle(MessageEvent event);
}
