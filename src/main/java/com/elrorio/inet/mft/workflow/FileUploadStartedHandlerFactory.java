/*
 * Accepts only FileUploadStartedEvent, and each call to createHandler builds a new
 * FileUploadStartedWorkflow for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.util.event.EventContext;

public class FileUploadStartedHandlerFactory extends AbstractWorkflowEventHandler {

    public FileUploadStartedHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == FileUploadStartedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new FileUploadStartedWorkflow(owner);
    }

}
