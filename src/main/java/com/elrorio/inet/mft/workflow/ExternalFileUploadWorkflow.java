/*
 * Registers for workflow requests through the inherited constructor and, for a request naming
 * ExternalFileUploadEvent, builds a new ExternalFileUploadTrigger for the requesting domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of ExternalFileUploadEvent when asked for exactly that event class.
 */
public class ExternalFileUploadWorkflow extends AbstractWorkflowEventHandler {

    public ExternalFileUploadWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compared by identity, so a subclass of the event class gets no relay here.
        return clazz == ExternalFileUploadEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new ExternalFileUploadTrigger(owner);
    }

}
