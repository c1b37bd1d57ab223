/*
 * Event announcing a blocked IP address to IPBlockedListener handlers. The address must be
 * non-null. getDomain casts the event's context to Domain, so it throws ClassCastException if the
 * event was created with any other EventContext.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class IPBlockedEvent extends AbstractDomainEvent {

    private final String ip;

    public IPBlockedEvent(EventContext context, String ip) {
        super(context);
        Assert.notNull(ip);
        this.ip = ip;
    }

    public String getIP() {
        return ip;
    }

    public Domain getDomain() {
        return (Domain) getContext();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((IPBlockedListener) handler).onIPBlocked(this);
    }
}
