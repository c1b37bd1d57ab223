/*
 * Registers for workflow requests through the inherited constructor and, for a request naming
 * UserLoginEvent, builds a new UserLoginTrigger for the requesting domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of UserLoginEvent when asked for exactly that event class.
 */
public class UserLoginWorkflow extends AbstractWorkflowEventHandler {

    public UserLoginWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        return clazz == UserLoginEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        // Each request yields a fresh trigger; nothing here keeps one per domain.
        return new UserLoginTrigger(owner);
    }

}
