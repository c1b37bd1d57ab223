/*
 * An event that asks handlers for a byte response to a bound request; a handler answers by calling
 * setResponse, which also marks the event handled.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class SequenceAssignEvent extends HandledEvent {

    private final BoundEventHandler request;
    private byte[] response;

    public SequenceAssignEvent(Session session, BoundEventHandler request) {
        super(session);
        this.request = request;
    }

    public BoundEventHandler getRequest() {
        return request;
    }

    /**
     * Stays null until a handler calls setResponse.
     */
    public byte[] getResponse() {
        return response;
    }

    public void setResponse(byte[] response) {
        Assert.notNull(response);
        this.response = response;
        setHandled();
    }

    /**
     * Runs the handlers and then assertHandled, which is declared to throw HandleException;
     * returns this for chaining.
     */
    public SequenceAssignEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((SessionListener) handler).handleSequenceAssign(this);
    }
}
