/*
 * Plugs log-updated events into the workflow. supportsType accepts only the LogUpdatedEvent class,
 * compared by identity so subclasses are refused, and createHandler returns a new
 * LogUpdatedHandler.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.event.EventContext;

public class LogUpdatedTriggerFactory extends AbstractWorkflowEventHandler {

    public LogUpdatedTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == LogUpdatedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new LogUpdatedHandler(aDomain);
    }

}
