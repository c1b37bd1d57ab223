/*
 * Names a directory monitor for a handler to stop and drop. dispatch visits the handlers through
 * accept, which casts each one to DeleteMonitorHandler, then calls assertHandled and returns the
 * event itself.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the domain's monitor service to stop and drop the directory monitor of a name.
 */
public class DeleteMonitorEvent extends Event {

    private final String monitorName;

    public DeleteMonitorEvent(EventContext context, String monitorName) {
        super(context);
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    /**
     * Public so that a handler that acts on the event can mark it handled; it only delegates to
     * Event.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Visits the handlers before assertHandled, so an acting handler must call setHandled during
     * the loop.
     */
    public DeleteMonitorEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DeleteMonitorHandler) handler).handleDelete(this);
    }
}
