/*
 * Accepts only FileUploadQuotaExceededEvent, and each call to createHandler builds a new
 * FileUploadQuotaExceededWorkflow for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.util.event.EventContext;

public class FileUploadQuotaExceededHandlerFactory extends AbstractWorkflowEventHandler {

    public FileUploadQuotaExceededHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == FileUploadQuotaExceededEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new FileUploadQuotaExceededWorkflow(owner);
    }

}
