/*
 * Accepts only FileTransferQuotaExceededEvent, and each call to createHandler builds a new
 * FileTransferQuotaExceededWorkflow for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.util.event.EventContext;

public class FileTransferQuotaExceededHandlerFactory extends AbstractWorkflowEventHandler {

    public FileTransferQuotaExceededHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == FileTransferQuotaExceededEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new FileTransferQuotaExceededWorkflow(owner);
    }

}
