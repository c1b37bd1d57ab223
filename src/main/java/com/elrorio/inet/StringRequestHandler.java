package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link StringArgCommandMessage} events: the event calls it when dispatched to it.
 */
public interface StringRequestHandler extends EventHandler {

    /**
     * Handles a {@link StringArgCommandMessage}.
     * @param event the event
     */
    void handle(StringArgCommandMessage event);
}
