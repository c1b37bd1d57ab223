package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NoParamsEvent} events: the event calls it when dispatched to it.
 */
public interface NoParamsEventHandler extends EventHandler {

    /**
     * Handles a {@link NoParamsEvent}.
     * @param event the event
     */
    void handleNoParamsEvent(NoParamsEvent event);
}
