/*
 * Plugs service-start events into the workflow. supportsType accepts only the ServiceStartEvent
 * class, compared by identity so subclasses are refused, and createHandler returns a new
 * ServiceStartTrigger for the domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.util.event.EventContext;

public class ServiceStartTriggerFactory extends AbstractWorkflowEventHandler {

    public ServiceStartTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == ServiceStartEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new ServiceStartTrigger(aDomain);
    }

}
