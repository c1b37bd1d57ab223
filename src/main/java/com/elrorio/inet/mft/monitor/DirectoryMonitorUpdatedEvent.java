/*
 * Fired by DirectoryMonitorService after a monitor is added or replaced, carrying the new
 * configuration; accept dispatches to DirectoryMonitorUpdatedHandler.onUpdated.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorUpdatedEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorUpdatedEvent(EventContext context, DirectoryMonitor monitor) {
        super(context, monitor);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorUpdatedHandler)eventHandler).onUpdated(this);
    }
}
