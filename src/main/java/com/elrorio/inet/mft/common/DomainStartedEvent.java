/*
 * Fired by Domain.start after the timer is scheduled and outside its lock; the domain is the
 * event's context, and accept casts handlers to DomainStartedListener.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public class DomainStartedEvent extends AbstractDomainEvent {

    public DomainStartedEvent(Domain domain) {
        super(domain);
    }

    public Domain getDomain() {
        return (Domain) getContext();
    }

    protected void accept(EventHandler handler) {
        ((DomainStartedListener) handler).handle(this);
    }
}
