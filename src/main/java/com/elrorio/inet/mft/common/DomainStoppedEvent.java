/*
 * Fired by Domain.stop after the timer is cancelled and outside its lock, so also during destroy
 * of a started domain; handlers are cast to DomainStoppedListener.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public class DomainStoppedEvent extends AbstractDomainEvent {

    public DomainStoppedEvent(Domain domain) {
        super(domain);
    }

    public Domain getDomain() {
        return (Domain) getContext();
    }

    protected void accept(EventHandler handler) {
        ((DomainStoppedListener) handler).handle(this);
    }
}
