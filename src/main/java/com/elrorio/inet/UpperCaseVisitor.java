package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link UpperCaseArgCommand} events: the event calls it when dispatched to it.
 */
public interface UpperCaseVisitor extends EventHandler {

    /**
     * Handles a {@link UpperCaseArgCommand}.
     * @param event the event
     */
    void visit(UpperCaseArgCommand event);
}
