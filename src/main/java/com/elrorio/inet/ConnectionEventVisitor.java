package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ConnectionCodeEvent} events: the event calls it when dispatched to it.
 */
public interface ConnectionEventVisitor extends EventHandler {

    /**
     * Handles a {@link ConnectionCodeEvent}.
     * @param event the event
     */
    void visit(ConnectionCodeEvent event);
}
