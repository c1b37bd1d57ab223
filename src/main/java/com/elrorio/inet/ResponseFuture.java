package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResponseFuture extends HandledEvent {
    private final long deadline;
    private Response result;

    public ResponseFuture(Session session, long deadline) {
        super(session);
        this.deadline = deadline;
    }

    public long getDeadline() {
        return deadline;
    }

    public Response getResult() {
        return result;
    }

    public void setResult(Response result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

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
