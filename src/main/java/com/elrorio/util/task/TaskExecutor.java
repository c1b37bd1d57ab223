package com.elrorio.util.task;

/**
 * Runs tasks.
 */
public interface TaskExecutor {

    /** Starts running the tasks added. */
    void start();

    /** Stops running tasks. */
    void stop();

    /** Adds a task to run. */
    void addTask(Task task);
}
