/*
 * Plugs reply-sent events into the workflow. supportsType accepts only the ReplySentEvent class,
 * compared by identity so subclasses are refused, and createHandler returns a new ReplySentHandler
 * for the domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.util.event.EventContext;

public class ReplySentTriggerFactory extends AbstractWorkflowEventHandler {

    public ReplySentTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == ReplySentEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new ReplySentHandler(aDomain);
    }

}
