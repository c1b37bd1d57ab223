/*
 * Registers for workflow requests through the inherited constructor and, for a request naming
 * FileDownloadAbortedEvent, builds a new FileDownloadAbortedTrigger for the requesting domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of FileDownloadAbortedEvent when asked for exactly that event class.
 */
public class FileDownloadAbortedWorkflow extends AbstractWorkflowEventHandler {

    public FileDownloadAbortedWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compared by identity, so a subclass of the event class gets no relay here.
        return clazz == FileDownloadAbortedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new FileDownloadAbortedTrigger(owner);
    }

}
