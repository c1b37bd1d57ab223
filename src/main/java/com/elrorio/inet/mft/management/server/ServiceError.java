package com.elrorio.inet.mft.management.server;

/** A service could not be installed or changed. */
public class ServiceError extends Exception {

    public ServiceError(String message) {
        super(message);
    }

    /**
     * The message then comes from the cause's toString.
     */
    public ServiceError(Throwable cause) {
        super(cause);
    }
}
