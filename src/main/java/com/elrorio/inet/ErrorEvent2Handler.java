package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ErrorEvent2} events: the event calls it when dispatched to it.
 */
public interface ErrorEvent2Handler extends EventHandler {

    /**
     * Handles a {@link ErrorEvent2}.
     * @param event the event
     */
    void handle(ErrorEvent2 event);
}
