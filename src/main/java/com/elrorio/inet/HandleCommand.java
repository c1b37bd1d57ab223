/*
 * An event that carries a HandleTarget. handleAll runs iterateHandlers and then assertHandled, and
 * returns the same event so that calls can be chained. setHandled only calls the inherited method.
 * accept hands the event to a HandleCommandListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class HandleCommand
extends HandledEvent {
    private final HandleTarget handler;

    public HandleCommand(Session session, HandleTarget handler) {
        super(session);
        Assert.notNull(handler);
        this.handler = handler;
    }

    public HandleTarget getHandler() {
        return this.handler;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public HandleCommand handleAll() throws HandleException {
        // The order matters: assertHandled checks the state left after every handler has had its
        // turn, and it can throw HandleException.
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((HandleCommandListener)eventHandler).handle(this);
    }
}
