/*
 * Checks the domain registry service: domains registered through events are found by name and
 * listed, and a deletion event removes a domain from both lookups.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.DomainListRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DomainContextServiceTest {

    @Test
    void registeredDomainsAreFoundAndListedUntilDeleted() {
        EventContext context = new CommonEventContext();
        // The service is created before any event is sent, since it is what answers the
        // registration, finder and list requests.
        new DomainContextService(context);
        Domain a = new Domain(context, "a", "first");
        Domain b = new Domain(context, "b", "second");
        new DomainRegistrationEvent(context, a).dispatch();
        new DomainRegistrationEvent(context, b).dispatch();

        assertSame(b, new DomainFinder(context, "b").find().getDomain());
        // An unregistered name yields a null domain rather than an exception.
        assertNull(new DomainFinder(context, "c").find().getDomain());
        // Array equality checks registration order as well as content.
        assertArrayEquals(new Domain[]{a, b}, new DomainListRequest(context).dispatch().getDomains());

        new DomainDeletionEvent(context, a).dispatch();
        assertNull(new DomainFinder(context, "a").find().getDomain());
        assertArrayEquals(new Domain[]{b}, new DomainListRequest(context).dispatch().getDomains());
    }
}
