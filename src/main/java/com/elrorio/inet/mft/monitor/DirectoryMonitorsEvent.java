package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Asks a domain for its directory monitors, through the request that its monitor service answers.
 */
public class DirectoryMonitorsEvent {

    private final EventContext context;

    public DirectoryMonitorsEvent(EventContext context) {
        this.context = context;
    }

    /**
     * Each call dispatches a fresh ListMonitorsEvent and returns it; this object keeps no result.
     */
    public ListMonitorsEvent dispatch() throws HandleException {
        return new ListMonitorsEvent(context).dispatch();
    }
}
