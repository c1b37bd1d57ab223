/*
 * Event that collects a long value from its handlers. fire runs the bound handlers and returns the
 * event itself, so a caller can chain getValue. Every handler must be a WebDavEventHandler or the
 * cast in accept fails.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TimestampEvent extends Event {

    /**
     * Stays 0 when no handler calls setValue.
     */
    private long value;

    public TimestampEvent(EventContext context) {
        super(context);
    }

    public long getValue() {
        return value;
    }

    /**
     * Stores the value and marks the event handled in one step, so a handler that supplies a value
     * also claims the event.
     */
    public void setValue(long value) {
        this.value = value;
        setHandled();
    }

    public TimestampEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((WebDavEventHandler) handler).handleWebDavEvent(this);
    }
}
