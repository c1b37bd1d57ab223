/*
 * Accepts only AccountDisabledEvent, and each call to createHandler builds a new
 * AccountDisabledWorkflow for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.util.event.EventContext;

public class AccountDisabledHandlerFactory extends AbstractWorkflowEventHandler {

    public AccountDisabledHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == AccountDisabledEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new AccountDisabledWorkflow(owner);
    }

}
