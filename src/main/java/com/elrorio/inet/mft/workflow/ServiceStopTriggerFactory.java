/*
 * Plugs service-stop events into the workflow. supportsType accepts only the ServiceStopEvent
 * class, compared by identity so subclasses are refused, and createHandler returns a new
 * ServiceStopTrigger for the domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.util.event.EventContext;

public class ServiceStopTriggerFactory extends AbstractWorkflowEventHandler {

    public ServiceStopTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == ServiceStopEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new ServiceStopTrigger(aDomain);
    }
}
