/*
 * Plugs reverse-proxy-deleted events into the workflow. supportsType accepts only the
 * ReverseProxyDeletedEvent class, compared by identity so subclasses are refused, and
 * createHandler returns a new ReverseProxyDeletedHandler for the domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.util.event.EventContext;

public class ReverseProxyDeletedTriggerFactory extends AbstractWorkflowEventHandler {

    public ReverseProxyDeletedTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == ReverseProxyDeletedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new ReverseProxyDeletedHandler(aDomain);
    }

}
