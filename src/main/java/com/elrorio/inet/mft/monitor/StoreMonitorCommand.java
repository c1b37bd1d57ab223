package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Stores a directory monitor in a domain: its monitor service starts it at once.
 */
public class StoreMonitorCommand {

    private final EventContext context;
    private final DirectoryMonitor monitor;

    public StoreMonitorCommand(EventContext context, DirectoryMonitor monitor) {
        this.context = context;
        this.monitor = monitor;
    }

    /**
     * Fails with HandleException unless a handler took the monitor.
     */
    public UpdateMonitorEvent execute() throws HandleException {
        return new UpdateMonitorEvent(context, monitor).dispatch();
    }
}
