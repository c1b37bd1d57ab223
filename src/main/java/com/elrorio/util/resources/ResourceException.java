package com.elrorio.util.resources;

/**
 * Thrown when a resource cannot be allocated.
 */
public class ResourceException extends Exception {

    /**
     * The cause is kept, so the underlying failure stays visible.
     */
    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
