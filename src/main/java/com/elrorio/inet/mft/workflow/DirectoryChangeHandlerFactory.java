/*
 * Accepts only DirectoryChangeEvent, and each call to createHandler builds a new
 * DirectoryChangeWorkflow for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.util.event.EventContext;

public class DirectoryChangeHandlerFactory extends AbstractWorkflowEventHandler {

    public DirectoryChangeHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == DirectoryChangeEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new DirectoryChangeWorkflow(owner);
    }

}
