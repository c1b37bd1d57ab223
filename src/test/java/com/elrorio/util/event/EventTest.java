/*
 * Checks how events and requests travel through CommonEventContext. Handlers bound to a session
 * context run before those of its enclosing application context, a handled event goes no further,
 * and errors or denials set by handlers reach the sender. LookupEvent and AccessRequest are small
 * event classes that drive the Event and PermissionRequest base classes; each runs iterateHandlers
 * and then its own check. Handlers record labels in the calls list, which is fresh for each test.
 */
package com.elrorio.util.event;

import com.elrorio.util.application.ApplicationStoppedEvent;
import com.elrorio.util.application.StartApplicationRequest;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class EventTest {

    private final List calls = new ArrayList();

    private ApplicationStoppedEvent.Handler stopped(final String name) {
        return new ApplicationStoppedEvent.Handler() {
            public void handle(ApplicationStoppedEvent event) {
                calls.add(name);
            }
        };
    }

    @Test
    void firedEventReachesBoundHandlersHereAndInEnclosingContextsButNotUnboundOnes() {
        // The session is built with the application as its enclosing context, so an event fired in
        // the session also reaches the application's handlers.
        CommonEventContext application = new CommonEventContext();
        CommonEventContext session = new CommonEventContext(application);
        ApplicationStoppedEvent.Handler unbound = stopped("unbound");
        session.bind(ApplicationStoppedEvent.class, stopped("session"));
        session.bind(ApplicationStoppedEvent.class, unbound);
        application.bind(ApplicationStoppedEvent.class, stopped("application"));
        session.bind(StartApplicationRequest.class, new StartApplicationRequest.Handler() {
            public void handle(StartApplicationRequest request) {
                calls.add("other event class");
            }
        });
        // Unbinding removes only this handler instance for this event class and leaves the
        // session's other handler bound; the StartApplicationRequest handler never runs, because
        // handlers are looked up by event class.
        session.unbind(ApplicationStoppedEvent.class, unbound);

        new ApplicationStoppedEvent(session).fire();

        // The order shows that the session's handlers run before the enclosing context's.
        assertEquals(List.of("session", "application"), calls);
    }

    /** An event that a handler answers, as the lookup events of the program do. */
    static class LookupEvent extends Event {
        interface Handler extends EventHandler {
            void lookup(LookupEvent event);
        }

        LookupEvent(EventContext context) {
            super(context);
        }

        public void setHandled() {
            super.setHandled();
        }

        /**
         * Runs the handlers, then fails with HandleException if none marked the event handled; it
         * returns itself so the caller can go on to isHandled.
         */
        LookupEvent dispatch() {
            iterateHandlers();
            assertHandled();
            return this;
        }

        /**
         * Each bound handler is cast to this class's Handler, so a handler of another type bound
         * under LookupEvent would fail here with ClassCastException.
         */
        protected void accept(EventHandler handler) {
            ((Handler) handler).lookup(this);
        }
    }

    @Test
    void handledEventGoesNoFurtherAndUnhandledOneFailsItsSender() {
        CommonEventContext application = new CommonEventContext();
        CommonEventContext session = new CommonEventContext(application);
        application.bind(LookupEvent.class, (LookupEvent.Handler) e -> calls.add("application"));
        session.bind(LookupEvent.class, (LookupEvent.Handler) e -> calls.add("passes"));
        session.bind(LookupEvent.class, (LookupEvent.Handler) e -> {
            calls.add("answers");
            e.setHandled();
        });
        session.bind(LookupEvent.class, (LookupEvent.Handler) e -> calls.add("after the answer"));

        // Once the third session handler sets the event handled, both the handler after it and the
        // application's handler are skipped.
        assertTrue(new LookupEvent(session).dispatch().isHandled());
        assertEquals(List.of("passes", "answers"), calls);

        // A context with no handlers leaves the event unhandled, so dispatch throws a
        // HandleException that carries the event.
        HandleException e = assertThrows(HandleException.class, () -> new LookupEvent(new CommonEventContext()).dispatch());
        assertNotNull(e.getEvent());
    }

    @Test
    void requestHandlerErrorReachesItsSenderAfterTheOtherHandlersRan() {
        CommonEventContext application = new CommonEventContext();
        final RuntimeException failure = new IllegalStateException("cannot start");
        application.bind(StartApplicationRequest.class, new StartApplicationRequest.Handler() {
            public void handle(StartApplicationRequest request) {
                // A handler that throws does not stop dispatch: the second handler still runs, and
                // fire then raises RequestException with the thrown exception as its cause and as
                // the only entry of getErrors.
                throw failure;
            }
        });
        application.bind(StartApplicationRequest.class, new StartApplicationRequest.Handler() {
            public void handle(StartApplicationRequest request) {
                calls.add("second");
            }
        });

        Request.RequestException e = assertThrows(Request.RequestException.class,
                () -> new StartApplicationRequest(application).fire());
        assertSame(failure, e.getCause());
        assertEquals(List.of(failure), e.getErrors());
        assertEquals(List.of("second"), calls);
    }

    static class AccessRequest extends PermissionRequest {
        interface Handler extends EventHandler {
            void check(AccessRequest request);
        }

        AccessRequest(EventContext context) {
            super(context);
        }

        /**
         * Runs every handler, then throws the denial if one was set; it returns itself so the
         * caller can check isDenied.
         */
        AccessRequest ensureAllowed() {
            iterateHandlers();
            assertNotDenied();
            return this;
        }

        protected void accept(EventHandler handler) {
            ((Handler) handler).check(this);
        }
    }

    @Test
    void denialOrAFailingHandlerReachesTheSenderAndAnAllowedRequestPasses() {
        CommonEventContext context = new CommonEventContext();
        context.bind(AccessRequest.class, (AccessRequest.Handler) r -> calls.add("allows"));
        // A handler that neither denies nor throws leaves the request allowed.
        assertFalse(new AccessRequest(context).ensureAllowed().isDenied());

        PermissionException denial = new PermissionException("denied");
        context.bind(AccessRequest.class, (AccessRequest.Handler) r -> r.setDenied(denial));
        // With a denying handler bound after the allowing one, the exact PermissionException that
        // was set is thrown, not a wrapper.
        assertSame(denial, assertThrows(PermissionException.class, () -> new AccessRequest(context).ensureAllowed()));

        CommonEventContext failing = new CommonEventContext();
        RuntimeException broken = new IllegalStateException("no rules");
        failing.bind(AccessRequest.class, (AccessRequest.Handler) r -> {
            throw broken;
        });
        // A handler that throws instead of denying still blocks the request: the sender gets a
        // PermissionException whose cause is the thrown exception.
        assertSame(broken, assertThrows(PermissionException.class, () -> new AccessRequest(failing).ensureAllowed()).getCause());
    }
}
