package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link HelloMessage} events: the event calls it when dispatched to it.
 */
public interface HelloMessageHandler extends EventHandler {

    /**
     * Handles a {@link HelloMessage}.
     * @param event the event
     */
    void handle(HelloMessage event);
}
