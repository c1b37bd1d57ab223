/*
 * Registers for workflow requests through the inherited constructor and, for a request naming
 * FileDownloadStartedEvent, builds a new FileDownloadStartedTrigger for the requesting domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of FileDownloadStartedEvent when asked for exactly that event class.
 */
public class FileDownloadStartedWorkflow extends AbstractWorkflowEventHandler {

    public FileDownloadStartedWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compared by identity, so a subclass of the event class gets no relay here.
        return clazz == FileDownloadStartedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new FileDownloadStartedTrigger(owner);
    }

}
