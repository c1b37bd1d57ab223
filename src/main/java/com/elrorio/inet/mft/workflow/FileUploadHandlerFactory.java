/*
 * Accepts only FileUploadEvent, and each call to createHandler builds a new FileUploadWorkflow for
 * the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.util.event.EventContext;

public class FileUploadHandlerFactory extends AbstractWorkflowEventHandler {

    public FileUploadHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == FileUploadEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new FileUploadWorkflow(owner);
    }

}
