package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link EmptyRequest} events: the event calls it when dispatched to it.
 */
public interface EmptyRequestHandler extends EventHandler {

    /**
     * Handles a {@link EmptyRequest}.
     * @param event the event
     */
    void handle(EmptyRequest event);
}
