/*
 * Registers for workflow requests through the inherited constructor and, for a request naming
 * FileDownloadQuotaExceededEvent, builds a new FileDownloadQuotaExceededTrigger for the requesting
 * domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of FileDownloadQuotaExceededEvent when asked for exactly that event class.
 */
public class FileDownloadQuotaExceededWorkflow extends AbstractWorkflowEventHandler {

    public FileDownloadQuotaExceededWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compared by identity, so a subclass of the event class gets no relay here.
        return clazz == FileDownloadQuotaExceededEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new FileDownloadQuotaExceededTrigger(owner);
    }

}
