/*
 * Base for domain events about one directory monitor. The constructor passes the monitor to
 * Assert.notNull before storing it, so getMonitorName reads the name from the monitor the event
 * was built with.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * An event of a directory monitor of a domain.
 */
public abstract class AbstractDirectoryMonitorEvent extends AbstractDomainEvent {

    /**
     * Final and set once in the constructor, so subclasses can read it directly.
     */
    protected final DirectoryMonitor monitor;

    protected AbstractDirectoryMonitorEvent(EventContext context, DirectoryMonitor monitor) {
        super(context);
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public String getMonitorName() {
        return monitor.getName();
    }
}
