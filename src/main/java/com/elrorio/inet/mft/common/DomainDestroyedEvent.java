/*
 * Fired by Domain.destroy after stop, with the domain as the event's context; getDomain casts that
 * context back, and accept casts handlers to DomainListener.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public class DomainDestroyedEvent extends AbstractDomainEvent {

    public DomainDestroyedEvent(Domain domain) {
        super(domain);
    }

    public Domain getDomain() {
        return (Domain) getContext();
    }

    protected void accept(EventHandler handler) {
        ((DomainListener) handler).handle(this);
    }
}
