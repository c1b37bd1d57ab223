/*
 * Event that delivers an array of IP access rules to IPAccessRulesUpdatedListener handlers. The
 * array must be non-null and is stored and returned as the same reference, so any change to its
 * elements is seen by the sender and by every listener.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class IPAccessRulesUpdatedEvent extends AbstractDomainEvent {

    private final IPAccessRule[] rules;

    public IPAccessRulesUpdatedEvent(EventContext context, IPAccessRule[] rules) {
        super(context);
        Assert.notNull(rules);
        this.rules = rules;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((IPAccessRulesUpdatedListener) handler).onIPAccessRulesUpdated(this);
    }
}
