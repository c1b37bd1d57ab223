package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link StringArgCommand} events: the event calls it when dispatched to it.
 */
public interface CommandVisitor extends EventHandler {

    /**
     * Handles a {@link StringArgCommand}.
     * @param event the event
     */
    void visit(StringArgCommand event);
}
