package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link CloseEvent} events: the event calls it when dispatched to it.
 */
public interface CloseEventHandler extends EventHandler {

    /**
     * Handles a {@link CloseEvent}.
     * @param event the event
     */
    void onEvent(CloseEvent event);
}
