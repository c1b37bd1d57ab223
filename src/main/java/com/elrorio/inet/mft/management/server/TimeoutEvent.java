package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks for the timeout of a connection that has not yet signed in. */
public class TimeoutEvent extends Event {

    private long timeout;

    public TimeoutEvent(EventContext context) {
        super(context);
    }

    /**
     * Each call overwrites the value, so when several handlers set a timeout the last call wins.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
        setHandled();
    }

    /** @return the timeout a handler gave, or the default if none gave one */
    public long timeoutOrDefault(long defaultTimeout) {
        // A handler that set zero or less counts as none: with setTimeout(0) and a default of
        // 30000 the result is 30000.
        return handled && timeout > 0 ? timeout : defaultTimeout;
    }

    /**
     * Nothing checks that the event was handled: with no handler, timeoutOrDefault gives the
     * default.
     */
    public TimeoutEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler offered this event must implement TimeoutEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TimeoutEventHandler) handler).handleEvent(this);
    }
}
