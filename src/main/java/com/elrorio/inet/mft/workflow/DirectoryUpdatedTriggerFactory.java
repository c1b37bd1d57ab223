/*
 * Plugs directory-updated events into the workflow. supportsType accepts only the
 * DirectoryMonitorUpdatedEvent class, compared by identity so subclasses do not match, and
 * createHandler returns a new DirectoryMonitorUpdatedHandler for the given domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.util.event.EventContext;

public class DirectoryUpdatedTriggerFactory extends AbstractWorkflowEventHandler {

    public DirectoryUpdatedTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == DirectoryMonitorUpdatedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new DirectoryMonitorUpdatedHandler(aDomain);
    }

}
