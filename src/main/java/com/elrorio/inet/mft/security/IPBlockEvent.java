/*
 * Asks every bound IPBlockHandler to block an address, carrying the address and a reason, both of
 * which must be non-null. accept passes the event to handleBlock, and dispatch runs the handlers.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class IPBlockEvent extends Event {

    private final String address;
    private final String reason;

    public IPBlockEvent(EventContext context, String address, String reason) {
        super(context);
        Assert.notNull(address);
        this.address = address;
        Assert.notNull(reason);
        this.reason = reason;
    }

    public String getAddress() {
        return address;
    }

    public String getReason() {
        return reason;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((IPBlockHandler) eventHandler).handleBlock(this);
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * After all handlers run, assertHandled requires that one of them called setHandled; returning
     * this allows chaining.
     */
    public IPBlockEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

}
