package com.elrorio.inet.vfs;

/**
 * A virtual file could not be made from its descriptor.
 */
public class VirtualFileException extends Exception {

    public VirtualFileException(String message) {
        super(message);
    }

    public VirtualFileException(Throwable cause) {
        // Takes the cause's message; a null cause leaves the message null.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
