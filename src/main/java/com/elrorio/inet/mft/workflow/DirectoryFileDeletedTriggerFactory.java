/*
 * Plugs directory file-deleted events into the workflow. supportsType accepts only the
 * DirectoryMonitorFileDeletedEvent class, compared by identity so subclasses do not match, and
 * createHandler builds a DirectoryMonitorFileDeletedHandler for the given domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.util.event.EventContext;

public class DirectoryFileDeletedTriggerFactory extends AbstractWorkflowEventHandler {

    public DirectoryFileDeletedTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == DirectoryMonitorFileDeletedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new DirectoryMonitorFileDeletedHandler(aDomain);
    }

}
