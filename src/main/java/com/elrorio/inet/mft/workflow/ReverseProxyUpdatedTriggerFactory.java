/*
 * Plugs reverse-proxy-updated events into the workflow. supportsType accepts only the
 * ReverseProxyUpdatedEvent class, compared by identity so subclasses are refused, and
 * createHandler returns a new ReverseProxyUpdatedHandler for the domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.util.event.EventContext;

public class ReverseProxyUpdatedTriggerFactory extends AbstractWorkflowEventHandler {

    public ReverseProxyUpdatedTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == ReverseProxyUpdatedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new ReverseProxyUpdatedHandler(aDomain);
    }

}
