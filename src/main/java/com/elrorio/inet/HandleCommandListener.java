package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link HandleCommand} events: the event calls it when dispatched to it.
 */
public interface HandleCommandListener extends EventHandler {

    /**
     * Handles a {@link HandleCommand}.
     * @param event the event
     */
    void handle(HandleCommand event);
}
