/*
 * Registers for workflow requests through the inherited constructor and, for a request naming
 * UserDisconnectEvent, builds a new UserDisconnectTrigger for the requesting domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of UserDisconnectEvent when asked for exactly that event class.
 */
public class UserDisconnectWorkflow extends AbstractWorkflowEventHandler {

    public UserDisconnectWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compared by identity, so a subclass of the event class gets no relay here.
        return clazz == UserDisconnectEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new UserDisconnectTrigger(owner);
    }

}
