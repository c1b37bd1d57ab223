/*
 * Carries one string value, which must not be null, to the handlers bound in its event context.
 * dispatch iterates them, asserts the event was handled, and returns itself.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class StringValueEvent extends Event {

    private final String value;

    public StringValueEvent(EventContext context, String value) {
        super(context);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public StringValueEvent dispatch()
            throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler bound for this type must implement IPUnblockHandler, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((IPUnblockHandler) handler).handle(this);
    }
}
