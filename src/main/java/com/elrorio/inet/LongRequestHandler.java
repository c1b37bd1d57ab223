package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LongRequest} events: the event calls it when dispatched to it.
 */
public interface LongRequestHandler extends EventHandler {

    /**
     * Handles a {@link LongRequest}.
     * @param event the event
     */
    void handle(LongRequest event);
}
