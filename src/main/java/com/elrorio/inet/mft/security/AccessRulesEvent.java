/*
 * Carries an array of IP access rules to the handlers bound in its event context. The constructor
 * rejects a null array. dispatch walks every bound handler, then calls assertHandled, and returns
 * the same event so callers can chain it.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccessRulesEvent extends Event {

    private final IPAccessRule[] rules;

    public AccessRulesEvent(EventContext context, IPAccessRule[] rules) {
        super(context);
        Assert.notNull(rules);
        this.rules = rules;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    /**
     * This override only delegates to the base class, but it is declared public here.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    public AccessRulesEvent dispatch()
            throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler bound for this event type must implement AccessRulesHandler, or this cast
     * throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((AccessRulesHandler) handler).handle(this);
    }
}
