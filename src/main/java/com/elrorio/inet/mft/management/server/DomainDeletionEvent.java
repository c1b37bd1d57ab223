/*
 * Carries a deleted domain to the bound Handlers, such as DomainContextService, which drops it
 * from its registry; dispatch returns the event for chaining.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Tells the domain registry that a domain was deleted. */
public class DomainDeletionEvent extends Event {

    private final Domain domain;

    public DomainDeletionEvent(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public DomainDeletionEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Each handler bound to this event must implement the nested Handler, or this cast fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(DomainDeletionEvent event);
    }
}
