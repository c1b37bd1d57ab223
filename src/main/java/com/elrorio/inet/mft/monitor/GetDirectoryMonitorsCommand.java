/*
 * Wraps a domain context. execute dispatches a new ListMonitorsEvent in that context and returns
 * it, and the answer is read from its getMonitors.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Reads the directory monitors of a domain.
 */
public class GetDirectoryMonitorsCommand {

    private final EventContext context;

    public GetDirectoryMonitorsCommand(EventContext context) {
        this.context = context;
    }

    public ListMonitorsEvent execute() throws HandleException {
        return new ListMonitorsEvent(context).dispatch();
    }
}
