/*
 * Registers for workflow requests through the inherited constructor and, for a request naming
 * FailoverSynchronizationEvent, builds a new FailoverSynchronizationTrigger for the requesting
 * domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of FailoverSynchronizationEvent when asked for exactly that event class.
 */
public class FailoverSynchronizationWorkflow extends AbstractWorkflowEventHandler {

    public FailoverSynchronizationWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compared by identity, so a subclass of the event class gets no relay here.
        return clazz == FailoverSynchronizationEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new FailoverSynchronizationTrigger(owner);
    }

}
