package com.elrorio.inet.transport;

/**
 * The transport of a session could not be opened or failed.
 */
public class TransportException extends Exception {

    /**
     * Message only; the two-argument form keeps the failing cause.
     */
    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
