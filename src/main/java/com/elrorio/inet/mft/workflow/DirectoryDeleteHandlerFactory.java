/*
 * Accepts only DirectoryDeleteEvent, and each call to createHandler builds a new
 * DirectoryDeleteWorkflow for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.util.event.EventContext;

public class DirectoryDeleteHandlerFactory extends AbstractWorkflowEventHandler {

    public DirectoryDeleteHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == DirectoryDeleteEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new DirectoryDeleteWorkflow(owner);
    }

}
