/*
 * Carries a directory monitor for a handler to add, or to put in place of the one of its name. The
 * constructor rejects a null monitor. dispatch runs the handlers, whose accept casts each to
 * UpdateMonitorHandler, then calls assertHandled and returns this event.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the domain's monitor service to add a directory monitor, or replace the one of its name.
 */
public class UpdateMonitorEvent extends Event {

    private final DirectoryMonitor directoryMonitor;

    public UpdateMonitorEvent(EventContext context, DirectoryMonitor directoryMonitor) {
        super(context);
        Assert.notNull(directoryMonitor);
        this.directoryMonitor = directoryMonitor;
    }

    public DirectoryMonitor getDirectoryMonitor() {
        return directoryMonitor;
    }

    /**
     * Public so that the handler that stores the monitor can mark the event handled; it only
     * delegates to Event.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * The handled check comes after every handler has been visited.
     */
    public UpdateMonitorEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((UpdateMonitorHandler) handler).handleUpdate(this);
    }
}
