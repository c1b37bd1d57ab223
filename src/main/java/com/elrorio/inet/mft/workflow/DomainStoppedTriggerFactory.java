/*
 * Plugs domain-stopped events into the workflow. supportsType accepts only the DomainStoppedEvent
 * class, compared by identity so subclasses are refused, and createHandler returns a new
 * DomainStoppedHandler for the given domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.util.event.EventContext;

public class DomainStoppedTriggerFactory extends AbstractWorkflowEventHandler {

    public DomainStoppedTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == DomainStoppedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new DomainStoppedHandler(aDomain);
    }

}
