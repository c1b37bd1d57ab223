package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DispatchEvent} events: the event calls it when dispatched to it.
 */
public interface MessageHandler3 extends EventHandler {

    /**
     * Handles a {@link DispatchEvent}.
     * @param event the event
     */
    void handle(DispatchEvent event);
}
