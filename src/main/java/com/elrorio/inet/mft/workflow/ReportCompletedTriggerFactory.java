/*
 * Plugs report-completed events into the workflow. supportsType accepts only the
 * ReportCompletedEvent class, compared by identity so subclasses are refused, and createHandler
 * returns a new ReportCompletedHandler for the domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ReportCompletedTriggerFactory extends AbstractWorkflowEventHandler {

    public ReportCompletedTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == ReportCompletedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new ReportCompletedHandler(aDomain);
    }

}
