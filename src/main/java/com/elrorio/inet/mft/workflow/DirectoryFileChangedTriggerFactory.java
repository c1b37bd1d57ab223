/*
 * Plugs directory file-changed events into the workflow. supportsType accepts only the
 * DirectoryMonitorFileChangedEvent class, matched by identity so subclasses are refused, and
 * createHandler builds a DirectoryMonitorFileChangedHandler for the given domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.util.event.EventContext;

public class DirectoryFileChangedTriggerFactory extends AbstractWorkflowEventHandler {

    public DirectoryFileChangedTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == DirectoryMonitorFileChangedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new DirectoryMonitorFileChangedHandler(aDomain);
    }

}
