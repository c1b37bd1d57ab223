package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PathMessage3} events: the event calls it when dispatched to it.
 */
public interface RequestVisitor extends EventHandler {

    /**
     * Handles a {@link PathMessage3}.
     * @param event the event
     */
    void visit(PathMessage3 event);
}
