/*
 * Holds a context and a monitor name until execute builds a DeleteMonitorEvent from them,
 * dispatches it and returns it. The name is checked for null only at that point, in the event's
 * constructor.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Deletes the directory monitor of a name from a domain.
 */
public class DeleteMonitorCommand {

    private final EventContext context;
    private final String monitorName;

    public DeleteMonitorCommand(EventContext context, String monitorName) {
        this.context = context;
        this.monitorName = monitorName;
    }

    public DeleteMonitorEvent execute() throws HandleException {
        return new DeleteMonitorEvent(context, monitorName).dispatch();
    }
}
