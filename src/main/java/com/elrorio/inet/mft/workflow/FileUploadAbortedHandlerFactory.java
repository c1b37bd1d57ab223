/*
 * Accepts only FileUploadAbortedEvent, and each call to createHandler builds a new
 * FileUploadAbortedWorkflow for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;
import com.elrorio.util.event.EventContext;

public class FileUploadAbortedHandlerFactory extends AbstractWorkflowEventHandler {

    public FileUploadAbortedHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == FileUploadAbortedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new FileUploadAbortedWorkflow(owner);
    }

}
