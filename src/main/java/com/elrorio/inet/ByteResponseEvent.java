/*
 * Request-reply event: a session's payload is offered to handlers, one of which supplies a result
 * through setResult, and that call also marks the event handled. dispatch runs iterateHandlers and
 * then assertHandled, and returns the event itself so that a caller can chain getResult onto it.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ByteResponseEvent extends HandledEvent {

    private final byte[] payload;
    private byte[] result;

    public ByteResponseEvent(Session source, byte[] payload) {
        super(source);
        Assert.notNull(payload);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getResult() {
        return result;
    }

    public void setResult(byte[] result) {
        // The null check comes before setHandled, so a null argument never reaches the handled
        // flag.
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ByteResponseEvent dispatch() throws HandleException {
        // Handlers run before the handled check, so the check sees any result set during
        // iteration.
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler visitor) {
        ((ResponseVisitor) visitor).onByteResponseEvent(this);
    }
}
