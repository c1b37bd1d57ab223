/*
 * Registers for workflow requests through the inherited constructor and, for a request naming
 * FileDeleteEvent, builds a new FileDeleteTrigger for the requesting domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of FileDeleteEvent when asked for exactly that event class.
 */
public class FileDeleteWorkflow extends AbstractWorkflowEventHandler {

    public FileDeleteWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        return clazz == FileDeleteEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        // Each request yields a fresh trigger; nothing here keeps one per domain.
        return new FileDeleteTrigger(owner);
    }

}
