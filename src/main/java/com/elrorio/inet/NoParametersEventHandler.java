package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NoParametersEvent} events: the event calls it when dispatched to it.
 */
public interface NoParametersEventHandler extends EventHandler {

    /**
     * Handles a {@link NoParametersEvent}.
     * @param event the event
     */
    void handle(NoParametersEvent event);
}
