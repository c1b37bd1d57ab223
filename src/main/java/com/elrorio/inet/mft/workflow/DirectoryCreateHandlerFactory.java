/*
 * Accepts only DirectoryCreateEvent, and each call to createHandler builds a new
 * DirectoryCreateWorkflow for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.util.event.EventContext;

public class DirectoryCreateHandlerFactory extends AbstractWorkflowEventHandler {

    public DirectoryCreateHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == DirectoryCreateEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new DirectoryCreateWorkflow(owner);
    }

}
