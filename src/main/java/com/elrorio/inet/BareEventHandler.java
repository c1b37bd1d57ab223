package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link BareEvent} events: the event calls it when dispatched to it.
 */
public interface BareEventHandler extends EventHandler {

    /**
     * Handles a {@link BareEvent}.
     * @param event the event
     */
    void handle(BareEvent event);
}
