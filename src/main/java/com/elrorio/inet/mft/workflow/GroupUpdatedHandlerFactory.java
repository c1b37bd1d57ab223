/*
 * Accepts only GroupUpdatedEvent, and each call to createHandler builds a new GroupUpdatedWorkflow
 * for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.util.event.EventContext;

public class GroupUpdatedHandlerFactory extends AbstractWorkflowEventHandler {

    public GroupUpdatedHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == GroupUpdatedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new GroupUpdatedWorkflow(owner);
    }

}
