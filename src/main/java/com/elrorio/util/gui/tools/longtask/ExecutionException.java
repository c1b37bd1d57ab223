package com.elrorio.util.gui.tools.longtask;

/**
 * A long task failed; the cause is its error.
 */
public class ExecutionException extends Exception {

    public ExecutionException(Throwable cause) {
        super(cause);
    }
}
