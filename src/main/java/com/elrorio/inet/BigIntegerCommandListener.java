package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link BigIntegerCommand} events: the event calls it when dispatched to it.
 */
public interface BigIntegerCommandListener extends EventHandler {

    /**
     * Handles a {@link BigIntegerCommand}.
     * @param event the event
     */
    void handle(BigIntegerCommand event);
}
