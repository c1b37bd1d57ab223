package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link StringRequest} events: the event calls it when dispatched to it.
 */
public interface StringEventHandler2 extends EventHandler {

    /**
     * Handles a {@link StringRequest}.
     * @param event the event
     */
    void handle(StringRequest event);
}
