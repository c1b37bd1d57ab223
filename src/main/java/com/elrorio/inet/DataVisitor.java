package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DataBlockCommand} events: the event calls it when dispatched to it.
 */
public interface DataVisitor extends EventHandler {

    /**
     * Called for each DataBlockCommand dispatched to this handler.
     */
    void visit(DataBlockCommand request);
}
