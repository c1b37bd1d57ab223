package com.elrorio.util.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An event that its sender waits on for an answer. An error that a handler
 * throws does not stop the walk over the handlers: it is kept, and comes back
 * to the sender through {@link #assertNoErrors()}.
 */
public abstract class Request extends Event {

    private final List errors = new ArrayList();

    protected Request(EventContext context) {
        super(context);
    }

    /**
     * A handler's runtime exception is kept and the walk goes on to the next handler; Errors are
     * not caught.
     */
    void callHandler(EventHandler handler) {
        try {
            accept(handler);
        } catch (RuntimeException e) {
            errors.add(e);
        }
    }

    /** The errors that the handlers threw, in the order they were thrown. */
    public List getErrors() {
        return Collections.unmodifiableList(errors);
    }

    /** Throws a {@link HandleException} unless a handler marked the request handled. */
    protected void assertHandledExplicitly() {
        // The same check as assertHandled.
        assertHandled();
    }

    /** Throws a {@link RequestException} holding the errors that the handlers threw, if any. */
    protected void assertNoErrors() throws RequestException {
        if (!errors.isEmpty()) {
            // Passes a copy, so the exception's list does not change if the request is used again.
            throw new RequestException(this, new ArrayList(errors));
        }
    }

    /**
     * The errors that a request's handlers threw.
     */
    public static class RequestException extends HandleException {

        private final List errors;

        public RequestException(Request request, List errors) {
            // The list must not be empty: its first error is the cause and gives the message.
            super((Throwable) errors.get(0), request);
            this.errors = errors;
        }

        /** The handlers' errors, the first of them also being the cause. */
        public List getErrors() {
            return Collections.unmodifiableList(errors);
        }
    }
}
