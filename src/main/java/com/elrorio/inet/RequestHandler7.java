package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SimpleCommandMessage} events: the event calls it when dispatched to it.
 */
public interface RequestHandler7 extends EventHandler {

    /**
     * Handles a {@link SimpleCommandMessage}.
     * @param event the event
     */
    void handle(SimpleCommandMessage event);
}
