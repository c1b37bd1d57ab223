/*
 * Plugs log-rotated events into the workflow. supportsType accepts only the LogRotatedEvent class,
 * compared by identity so subclasses are refused, and createHandler returns a new
 * LogRotatedHandler.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.util.event.EventContext;

public class LogRotatedTriggerFactory extends AbstractWorkflowEventHandler {

    public LogRotatedTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == LogRotatedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new LogRotatedHandler(aDomain);
    }

}
