package com.elrorio.inet.mft.audit.logging;

/**
 * A record of an audit log that can't be read.
 */
public class LogReadException extends Exception {

    /**
     * The failure that made the record unreadable is kept as the cause.
     */
    public LogReadException(Throwable cause) {
        super(cause);
    }
}
