/*
 * Registers for workflow requests through the inherited constructor and, for a request naming
 * UserPasswordChangedEvent, builds a new UserPasswordChangedTrigger for the requesting domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of UserPasswordChangedEvent when asked for exactly that event class.
 */
public class UserPasswordChangedWorkflow extends AbstractWorkflowEventHandler {

    public UserPasswordChangedWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compared by identity, so a subclass of the event class gets no relay here.
        return clazz == UserPasswordChangedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new UserPasswordChangedTrigger(owner);
    }

}
