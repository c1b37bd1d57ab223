package com.elrorio.inet;

/**
 * The peer answered with another value than the one asked for.
 */
public class VersionMismatchException extends Exception {

    /**
     * The message is the only detail kept. Neither value has a field.
     */
    public VersionMismatchException(String message) {
        super(message);
    }
}
