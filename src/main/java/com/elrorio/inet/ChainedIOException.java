/*
 * An IOException that keeps its own cause field, set only by the Throwable constructor and
 * returned by getCause, which stays null for the other two constructors.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

public class ChainedIOException
        extends IOException {
    private Throwable cause;

    public ChainedIOException() {
        this.cause = null;
    }

    public ChainedIOException(String message) {
        super(message);
        this.cause = null;
    }

    public ChainedIOException(Throwable cause) {
        Assert.notNull(cause);

        this.cause = cause;
    }

    public Throwable getCause() {
        return this.cause;
    }
}
