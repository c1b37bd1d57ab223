/*
 * Event that collects a ResponseRecord: await runs the registered handlers, any of which can call
 * setResult, and then checks through assertHandled that the event was marked handled.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResponseFuture extends HandledEvent {
    /**
     * Only stored and returned here; nothing in this class compares it with the clock.
     */
    private final long deadline;
    private ResponseRecord result;

    public ResponseFuture(Session session, long deadline) {
        super(session);
        this.deadline = deadline;
    }

    public long getDeadline() {
        return deadline;
    }

    public ResponseRecord getResult() {
        return result;
    }

    public void setResult(ResponseRecord result) {
        // A null result is refused, and setHandled is called only after the field is set, so the
        // result is in place before the event counts as handled.
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    /**
     * Returns this, so a caller can chain getResult onto the call.
     */
    public ResponseFuture await() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResponseFutureHandler) handler).onResponseFuture(this);
    }
}
