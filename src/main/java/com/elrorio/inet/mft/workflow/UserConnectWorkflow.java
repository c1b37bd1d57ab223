/*
 * Registers for workflow requests through the inherited constructor and, for a request naming
 * UserConnectEvent, builds a new UserConnectTrigger for the requesting domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of UserConnectEvent when asked for exactly that event class.
 */
public class UserConnectWorkflow extends AbstractWorkflowEventHandler {

    public UserConnectWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compared by identity, so a subclass of the event class gets no relay here.
        return clazz == UserConnectEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new UserConnectTrigger(owner);
    }

}
