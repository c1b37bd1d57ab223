package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells the domain registry that a domain was set up, then hands the domain on to the managers
 * ({@link ServiceMessageEvent}) so that they bind their listeners to it before its services are installed.
 */
public class DomainRegistrationEvent extends Event {

    private final Domain domain;

    public DomainRegistrationEvent(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public DomainRegistrationEvent dispatch() {
        iterateHandlers();
        // Fired after the registry handlers have run, so managers bind to a domain that is already
        // registered.
        new ServiceMessageEvent(getContext(), domain).fire();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(DomainRegistrationEvent event);
    }
}
