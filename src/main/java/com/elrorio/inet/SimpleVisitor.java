package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SimpleCommand} events: the event calls it when dispatched to it.
 */
public interface SimpleVisitor extends EventHandler {

    /**
     * Handles a {@link SimpleCommand}.
     * @param event the event
     */
    void visit(SimpleCommand event);
}
