package com.elrorio.inet;

import com.elrorio.util.task.Task;

/**
 * A step of a client's connection that runs on its transport (a user authentication), copied
 * for each connection that it serves.
 */
public interface Command extends Task, Cloneable {

    /**
     * Each connection runs on its own copy of the step.
     */
    Object clone();

    /**
     * Returns what made the step fail, or <code>null</code>.
     */
    Throwable getError();
}
