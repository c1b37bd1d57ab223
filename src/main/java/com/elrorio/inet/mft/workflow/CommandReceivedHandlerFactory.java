/*
 * Accepts only CommandReceivedEvent, and each call to createHandler builds a new
 * CommandReceivedWorkflow for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.util.event.EventContext;

public class CommandReceivedHandlerFactory extends AbstractWorkflowEventHandler {

    public CommandReceivedHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == CommandReceivedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new CommandReceivedWorkflow(owner);
    }

}
