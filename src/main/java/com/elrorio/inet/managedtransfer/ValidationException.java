package com.elrorio.inet.managedtransfer;

/**
 * Checked exception for validation failures, passed to ServiceDescriptorRequest.setError and
 * thrown by Startable.start; its constructors pass message and cause to Exception.
 */
public class ValidationException extends Exception {

    public ValidationException() {
        super();
    }

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidationException(Throwable cause) {
        super(cause);
    }

    public static boolean hookEnabled = false;
}
