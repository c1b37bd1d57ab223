/*
 * Event in which handlers, cast to SequenceProvider, supply a long through setValue. dispatch runs
 * the handlers, asserts that the event was handled, and returns the event for getValue.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class DelayEvent extends HandledEvent {

    /**
     * Null until setValue runs, and getValue unboxes it, so reading it earlier throws
     * NullPointerException.
     */
    private Long value;

    public DelayEvent(Session connection) {
        super(connection);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = new Long(value);
        setHandled();
    }

    public DelayEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SequenceProvider)handler).onDelay(this);
    }

}
