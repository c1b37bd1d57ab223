package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.LinkedHashMap;
import java.util.Map;

/** The server's registry of its domains, by name. */
public class DomainContextService implements DomainRegistrationEvent.Handler, DomainDeletionEvent.Handler {

    private final Map<String, Domain> domains = new LinkedHashMap<String, Domain>();

    public DomainContextService(EventContext context) {
        Assert.notNull(context);
        context.bind(DomainRegistrationEvent.class, this);
        context.bind(DomainDeletionEvent.class, this);
    }

    public synchronized void handle(DomainRegistrationEvent event) {
        domains.put(event.getDomain().getName(), event.getDomain());
    }

    public synchronized void handle(DomainDeletionEvent event) {
        domains.remove(event.getDomain().getName());
    }
}
