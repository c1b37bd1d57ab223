package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ByteArrayArgCommand} events: the event calls it when dispatched to it.
 */
public interface ByteArrayVisitor extends EventHandler {

    /**
     * Handles a {@link ByteArrayArgCommand}.
     * @param event the event
     */
    void visit(ByteArrayArgCommand event);
}
