package com.elrorio.util.task;

/**
 * Told of the course of an {@link AbstractTask}.
 */
public interface Listener {

    void taskStarted(AbstractTask task);

    void taskError(AbstractTask task, Throwable error);

    void taskDone(AbstractTask task);
}
