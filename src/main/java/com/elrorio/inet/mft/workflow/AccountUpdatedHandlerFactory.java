/*
 * Accepts only AccountUpdatedEvent, and each call to createHandler builds a new
 * AccountUpdatedWorkflow for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.util.event.EventContext;

public class AccountUpdatedHandlerFactory extends AbstractWorkflowEventHandler {

    public AccountUpdatedHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == AccountUpdatedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new AccountUpdatedWorkflow(owner);
    }

}
