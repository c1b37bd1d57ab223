package com.elrorio.inet.header;

/**
 * A header or MIME body that cannot be parsed or built.
 */
public class CookieException extends Exception {

    public CookieException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying failure stays in the stack trace.
     */
    public CookieException(String message, Throwable cause) {
        super(message, cause);
    }
}
