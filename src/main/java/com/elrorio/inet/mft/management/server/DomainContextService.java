/*
 * Keeps the server's domains in one map by name and updates it through four events: registration
 * adds, deletion removes, DomainFinder looks one up and DomainListRequest lists them all. Each
 * handler is synchronized, so no lookup runs while the map is being changed.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.DomainListRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.LinkedHashMap;
import java.util.Map;

/** The server's registry of its domains, by name. */
public class DomainContextService implements DomainRegistrationEvent.Handler, DomainDeletionEvent.Handler,
        DomainFinder.Handler, DomainListRequest.Handler {

    /**
     * Insertion order is kept, so lists come back in registration order; registering a name again
     * replaces its domain but keeps its original place.
     */
    private final Map<String, Domain> domains = new LinkedHashMap<String, Domain>();

    public DomainContextService(EventContext context) {
        Assert.notNull(context);
        context.bind(DomainRegistrationEvent.class, this);
        context.bind(DomainDeletionEvent.class, this);
        context.bind(DomainFinder.class, this);
        context.bind(DomainListRequest.class, this);
    }

    public synchronized void handle(DomainRegistrationEvent event) {
        domains.put(event.getDomain().getName(), event.getDomain());
    }

    public synchronized void handle(DomainDeletionEvent event) {
        domains.remove(event.getDomain().getName());
    }

    public synchronized void handle(DomainFinder request) {
        Domain domain = domains.get(request.getName());
        if (domain != null) {
            request.setDomain(domain);
        }
    }

    public synchronized void handle(DomainListRequest request) {
        request.setDomains(domains.values().toArray(new Domain[domains.size()]));
    }
}
