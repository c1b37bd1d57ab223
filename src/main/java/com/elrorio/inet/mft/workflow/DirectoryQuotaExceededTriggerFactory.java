/*
 * Plugs directory quota-exceeded events into the workflow. supportsType accepts only the
 * DirectoryMonitorQuotaExceededEvent class, compared by identity so subclasses do not match, and
 * createHandler returns a new DirectoryMonitorQuotaExceededHandler for the given domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.util.event.EventContext;

public class DirectoryQuotaExceededTriggerFactory extends AbstractWorkflowEventHandler {

    public DirectoryQuotaExceededTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == DirectoryMonitorQuotaExceededEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new DirectoryMonitorQuotaExceededHandler(aDomain);
    }

}
