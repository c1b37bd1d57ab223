/*
 * Asks a RulesQueryHandler for the current IPAccessRule array: the handler supplies it through
 * setRules, and fire returns the answered event.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Event is used to query access rules from access controller.
 */
public final class RulesQueryEvent extends Event {

    private IPAccessRule[] rules;

    public RulesQueryEvent(EventContext context) {
        super(context);
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    /**
     * Also marks the event handled, so answering satisfies the check in fire; null is rejected.
     */
    public void setRules(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
        setHandled();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((RulesQueryHandler) eventHandler).handleRulesQuery(this);
    }

    /**
     * assertHandled fails if no handler called setRules.
     */
    public RulesQueryEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

}
