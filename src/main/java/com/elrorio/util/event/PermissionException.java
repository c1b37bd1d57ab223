package com.elrorio.util.event;

/**
 * Thrown when a {@link PermissionRequest} was denied by one of its handlers.
 */
public class PermissionException extends RuntimeException {

    /**
     * Also what setDenied stores when it is given null.
     */
    public PermissionException() {
        super();
    }

    public PermissionException(String message) {
        super(message);
    }

    public PermissionException(String message, Throwable cause) {
        super(message, cause);
    }
}
