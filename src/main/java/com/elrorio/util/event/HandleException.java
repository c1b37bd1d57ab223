package com.elrorio.util.event;

/**
 * Thrown when an event was not handled, or when its handler reported an error.
 */
public class HandleException extends RuntimeException {

    /**
     * Transient: the event is not serialized, so after deserialization getEvent returns null.
     */
    private final transient Event event;

    public HandleException(String message, Event event) {
        super(message);
        this.event = event;
    }

    public HandleException(Throwable cause, Event event) {
        // A null cause gives a null message.
        super(cause == null ? null : cause.getMessage(), cause);
        this.event = event;
    }

    /** The event that failed. */
    public Event getEvent() {
        return event;
    }
}
