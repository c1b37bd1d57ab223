package com.elrorio.util.task;

/**
 * The task listener {@link AbstractTask.Listener} under the name that some
 * callers import it by.
 */
public interface Listener extends AbstractTask.Listener {
}
