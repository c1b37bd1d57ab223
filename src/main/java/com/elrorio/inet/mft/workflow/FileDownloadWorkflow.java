/*
 * Registers for workflow requests through the inherited constructor and, for a request naming
 * FileDownloadEvent, builds a new FileDownloadTrigger for the requesting domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of FileDownloadEvent when asked for exactly that event class.
 */
public class FileDownloadWorkflow extends AbstractWorkflowEventHandler {

    public FileDownloadWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        return clazz == FileDownloadEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        // Each request yields a fresh trigger; nothing here keeps one per domain.
        return new FileDownloadTrigger(owner);
    }

}
