/*
 * Registers for workflow requests through the inherited constructor and, for a request naming
 * UserLogoutEvent, builds a new UserLogoutTrigger for the requesting domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of UserLogoutEvent when asked for exactly that event class.
 */
public class UserLogoutWorkflow extends AbstractWorkflowEventHandler {

    public UserLogoutWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        return clazz == UserLogoutEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        // Each request yields a fresh trigger; nothing here keeps one per domain.
        return new UserLogoutTrigger(owner);
    }

}
