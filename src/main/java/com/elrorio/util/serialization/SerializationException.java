package com.elrorio.util.serialization;

import java.io.IOException;

/**
 * Thrown when an object cannot be written or read back.
 */
public class SerializationException extends IOException {

    /**
     * Being an IOException, it is caught by code that catches IOException.
     */
    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
