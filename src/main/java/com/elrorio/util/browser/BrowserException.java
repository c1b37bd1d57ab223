package com.elrorio.util.browser;

/**
 * A page could not be shown.
 */
public class BrowserException extends Exception {

    public BrowserException(Throwable cause) {
        // Takes the cause's message; null without a cause.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
