/*
 * Registers for workflow requests through the inherited constructor and, for a request naming
 * ExternalFileDownloadEvent, builds a new ExternalFileDownloadHandler for the requesting domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of ExternalFileDownloadEvent when asked for exactly that event class.
 */
public class ExternalFileDownloadWorkflow extends AbstractWorkflowEventHandler {

    public ExternalFileDownloadWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compared by identity, so a subclass of the event class gets no relay here.
        return clazz == ExternalFileDownloadEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new ExternalFileDownloadHandler(owner);
    }

}
