package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SimpleRequestEvent} events: the event calls it when dispatched to it.
 */
public interface StatusHandler extends EventHandler {

    /**
     * Handles a {@link SimpleRequestEvent}.
     * @param event the event
     */
    void onSimpleRequest(SimpleRequestEvent event);
}
