/*
 * Fired by DirectoryMonitorService after a monitor is removed, carrying the removed configuration.
 * accept dispatches to onDeleted, so only handlers implementing DirectoryMonitorDeletedHandler can
 * receive it.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorDeletedEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorDeletedEvent(EventContext context, DirectoryMonitor monitor) {
        super(context, monitor);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorDeletedHandler)eventHandler).onDeleted(this);
    }
}
