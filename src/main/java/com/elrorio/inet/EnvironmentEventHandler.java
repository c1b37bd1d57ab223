package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link CommandRequest} events: the event calls it when dispatched to it.
 */
public interface EnvironmentEventHandler extends EventHandler {

    /**
     * Handles a {@link CommandRequest}.
     * @param event the event
     */
    void handle(CommandRequest event);
}
