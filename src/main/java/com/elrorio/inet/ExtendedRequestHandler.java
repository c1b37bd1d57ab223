package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TripleValueRequest} events: the event calls it when dispatched to it.
 */
public interface ExtendedRequestHandler extends EventHandler {

    /**
     * Handles a {@link TripleValueRequest}.
     * @param event the event
     */
    void handle(TripleValueRequest event);
}
