/*
 * Raised when a monitored directory reaches its quota, and dispatched to
 * DirectoryMonitorQuotaExceededHandler.onQuotaExceeded.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DirectoryMonitorQuotaExceededEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorQuotaExceededEvent(EventContext context, DirectoryMonitor monitor) {
        super(context, monitor);
    }

    /**
     * Reads the limit from the monitor's quota at call time; a monitor with no quota yields 0.
     */
    public long getQuota() {
        DirectoryQuota quota = monitor.getQuota();
        return quota != null ? quota.getValue() : 0L;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorQuotaExceededHandler)eventHandler).onQuotaExceeded(this);
    }

}
