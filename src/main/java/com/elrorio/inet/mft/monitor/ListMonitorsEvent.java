/*
 * Carries a request for the domain's directory monitors. A handler answers through setMonitors,
 * and dispatch runs the handlers and then assertHandled before returning this event.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the domain's monitor service for its directory monitors.
 */
public class ListMonitorsEvent extends Event {

    /**
     * Stays null until a handler calls setMonitors; getMonitors returns the stored array itself.
     */
    private DirectoryMonitor[] monitors;

    public ListMonitorsEvent(EventContext context) {
        super(context);
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    /**
     * Rejects null, then marks the event handled, so a handler answers and marks it in one call.
     */
    public void setMonitors(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);
        this.monitors = monitors;
        setHandled();
    }

    public ListMonitorsEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ListMonitorsHandler) handler).handleListRequest(this);
    }
}
