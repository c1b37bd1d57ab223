package com.elrorio.inet.connection;

/**
 * A failed request of a file transfer client, with the exception that caused it if any.
 */
public class ClientException extends java.io.IOException {

    private final Exception exception;

    public ClientException(String message) {
        super(message);
        exception = null;
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
        // Kept only when the cause is an Exception. An Error cause leaves this null, while
        // getCause still returns it.
        exception = cause instanceof Exception ? (Exception) cause : null;
    }

    /**
     * @return the exception that caused this one, or null
     */
    public Exception getException() {
        return exception;
    }
}
