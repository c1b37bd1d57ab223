/*
 * Plugs domain-started events into the workflow. supportsType accepts only the DomainStartedEvent
 * class, compared by identity so subclasses are refused, and createHandler returns a new
 * DomainStartedHandler for the given domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.util.event.EventContext;

public class DomainStartedTriggerFactory extends AbstractWorkflowEventHandler {

    public DomainStartedTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == DomainStartedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new DomainStartedHandler(aDomain);
    }

}
