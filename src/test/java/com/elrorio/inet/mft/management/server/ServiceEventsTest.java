/*
 * Checks two request events dispatched on one shared event context: a service list request that
 * each bound handler either adds a descriptor to or marks as failed, and a login timeout request
 * that a handler may answer with a value. Each test binds its handlers to the event class first,
 * then builds and dispatches a fresh event and reads the result from the event returned.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class ServiceEventsTest {

    /**
     * JUnit makes a new test instance for each test method by default, so the handlers bound in
     * one test are not present in the other.
     */
    private final EventContext context = new CommonEventContext();
    private final Domain domain = new Domain(context, "d", "domain");

    /**
     * The empty anonymous subclass gives a distinct instance on each call, and the array assertion
     * below compares those instances.
     */
    private static ServiceDescriptor descriptor() {
        return new ServiceDescriptor() {
        };
    }

    @Test
    void serviceListCollectsFromEveryManagerAndAFailureIsThrown() throws Exception {
        ServiceDescriptor first = descriptor();
        ServiceDescriptor second = descriptor();
        context.bind(ServiceRequestEvent.class, new ServiceEventHandler() {
            public void listServices(ServiceRequestEvent event) {
                event.addDescriptor(first);
            }
        });
        context.bind(ServiceRequestEvent.class, new ServiceEventHandler() {
            public void listServices(ServiceRequestEvent event) {
                event.addDescriptor(second);
            }
        });
        // The expected order is the order of binding, first then second, so the handlers run in
        // the order they were added.
        assertArrayEquals(new ServiceDescriptor[]{first, second},
                new ServiceRequestEvent(context, domain).dispatchOrThrow().getDescriptors());

        // The two adding handlers stay bound, so this request collects descriptors and also gets a
        // failure, and the test expects the failure to be thrown as a ManagementException whose
        // cause is the IOException.
        context.bind(ServiceRequestEvent.class, new ServiceEventHandler() {
            public void listServices(ServiceRequestEvent event) {
                event.setFailure(new IOException("unreadable"));
            }
        });
        ManagementException e = assertThrows(ManagementException.class,
                () -> new ServiceRequestEvent(context, domain).dispatchOrThrow());
        assertInstanceOf(IOException.class, e.getCause());
    }

    @Test
    void loginTimeoutFallsBackToTheDefaultUnlessAHandlerGivesOne() {
        assertEquals(30000L, new TimeoutEvent(context).dispatch().timeoutOrDefault(30000L));

        // A timeout of zero counts as no answer, so timeoutOrDefault still returns the 30000
        // default.
        context.bind(TimeoutEvent.class, (TimeoutEventHandler) event -> event.setTimeout(0));
        assertEquals(30000L, new TimeoutEvent(context).dispatch().timeoutOrDefault(30000L));

        // A separate context holds only the 5000 handler, so the zero-timeout handler bound above
        // plays no part in this dispatch.
        EventContext other = new CommonEventContext();
        other.bind(TimeoutEvent.class, (TimeoutEventHandler) event -> event.setTimeout(5000L));
        assertEquals(5000L, new TimeoutEvent(other).dispatch().timeoutOrDefault(30000L));
    }
}
