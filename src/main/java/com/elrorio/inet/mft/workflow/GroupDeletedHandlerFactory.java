/*
 * Accepts only GroupDeletedEvent, and each call to createHandler builds a new GroupDeletedWorkflow
 * for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.util.event.EventContext;

public class GroupDeletedHandlerFactory extends AbstractWorkflowEventHandler {

    public GroupDeletedHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == GroupDeletedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new GroupDeletedWorkflow(owner);
    }

}
