package com.elrorio.util.browser;

/**
 * Chooses the {@link Browser} to use on this system.
 */
public interface BrowserFactory {

    /**
     * Fails with CreationException, saying why, when no browser can be used.
     */
    Browser create() throws CreationException;

    /** No browser can be used. */
    class CreationException extends Exception {
        public CreationException(String message) {
            super(message);
        }
    }
}
