/*
 * Checks QuotedResourcePool, which gets new resources through a CreateResourceRequest raised on
 * its event context and keeps released ones for reuse. A released resource is kept only up to the
 * quota and only while the pool runs; past the quota, or when the pool is not running, it is
 * closed. A closed resource is never handed out again. When no handler supplies a resource,
 * allocation throws ResourceException.
 */
package com.elrorio.util.resources;

import com.elrorio.util.event.CommonEventContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class QuotedResourcePoolTest {

    /**
     * One descriptor is used for every resource, so all allocations compete for the same pooled
     * entries.
     */
    private static final ResourceDescriptor HOST = () -> "host";

    /**
     * The resource never expires and is closed only by close, so the tests decide exactly when it
     * counts as closed.
     */
    private static class TestResource implements Resource {
        boolean closed;

        public ResourceDescriptor getDescriptor() { return HOST; }
        public boolean isClosed() { return closed; }
        public boolean isExpired() { return false; }
        public void close() { closed = true; }
    }

    /**
     * Every resource the handler creates is recorded, so the tests can tell a new resource from a
     * reused one.
     */
    private final List<TestResource> created = new ArrayList<TestResource>();
    private final CommonEventContext context = new CommonEventContext();
    /**
     * The quota is 1, so the pool keeps at most one released resource.
     */
    private final QuotedResourcePool pool = new QuotedResourcePool(context, 1, 60000L);

    QuotedResourcePoolTest() {
        context.bind(CreateResourceRequest.class, (CreateResourceRequest.Handler) request -> {
            TestResource resource = new TestResource();
            created.add(resource);
            request.setResource(resource);
        });
    }

    @AfterEach
    void stop() {
        // Each test gets a new pool, and it is stopped afterwards whether or not that test started
        // it.
        pool.stop();
    }

    @Test
    void releasedResourcesAreHandedOutAgainUpToTheQuota() throws Exception {
        pool.start();
        // Nothing has been released yet, so each of the two allocations creates a new resource.
        Resource first = pool.allocateResource(HOST);
        Resource second = pool.allocateResource(HOST);
        assertEquals(2, created.size());

        pool.releaseResource(first);
        pool.releaseResource(second);
        assertFalse(first.isClosed());
        // The first release fills the quota of one, so the second released resource is closed
        // instead of kept.
        assertTrue(second.isClosed(), "past the quota a released resource is closed");

        // The kept resource is handed back without creating a new one.
        assertSame(first, pool.allocateResource(HOST));
        assertEquals(2, created.size());

        first.close();
        pool.releaseResource(first);
        // The released resource was closed, so the pool creates a fresh one instead.
        assertNotSame(first, pool.allocateResource(HOST), "a closed resource is not handed out");
    }

    @Test
    void aStoppedPoolClosesWhatItIsGivenAndAFailedCreationReachesTheCaller() throws Exception {
        // This pool was never started, so it still creates a resource, but closes it on release
        // instead of keeping it.
        Resource resource = pool.allocateResource(HOST);
        pool.releaseResource(resource);
        assertTrue(resource.isClosed());

        CommonEventContext empty = new CommonEventContext();
        // No handler is bound on this context, so no resource is supplied and allocation fails
        // with ResourceException.
        assertThrows(ResourceException.class, () -> new QuotedResourcePool(empty, 1, 1000L).allocateResource(HOST));
    }
}
