package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the time (ms since 1970) up to which the licence limits stay in their restricted
 * window: the last time the server was seen running. Without a handler it is 0.
 */
public class RemainingTimeRequest extends Event {

    private long remainingTime;

    public RemainingTimeRequest(EventContext context) {
        super(context);
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    /**
     * Setting a value also marks the request handled. When no handler sets one, the answer stays
     * 0.
     */
    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
        setHandled();
    }

    /**
     * Returns this request, so the caller can read getRemainingTime straight after.
     */
    public RemainingTimeRequest dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(RemainingTimeRequest request);
    }
}
