/*
 * Accepts only AccountDeletedEvent, and each call to createHandler builds a new
 * AccountDeletedTrigger for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.util.event.EventContext;

public class AccountDeletedHandlerFactory extends AbstractWorkflowEventHandler {

    public AccountDeletedHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == AccountDeletedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new AccountDeletedTrigger(owner);
    }

}
