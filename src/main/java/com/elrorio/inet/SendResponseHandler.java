package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SendResponse} events: the event calls it when dispatched to it.
 */
public interface SendResponseHandler extends EventHandler {

    /**
     * Handles a {@link SendResponse}.
     * @param event the event
     */
    void handle(SendResponse event);
}
