/*
 * Checked exception for failures while building a regex; it keeps its own cause field, and
 * getCause returns that field instead of the superclass's.
 */
package com.elrorio.util.regex;

public class CreationException extends Exception {

    private final Throwable cause;

    public CreationException() {
        this(null, null);
    }

    public CreationException(String message) {
        this(message, null);
    }

    /**
     * Reads the cause's message first, so a null cause throws NullPointerException here instead of
     * being stored.
     */
    public CreationException(Throwable cause) {
        this(cause.getMessage(), cause);
    }

    public CreationException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
