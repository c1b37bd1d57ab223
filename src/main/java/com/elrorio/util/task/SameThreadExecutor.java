package com.elrorio.util.task;

import com.elrorio.util.Assert;

/**
 * Runs each task at once, in the thread that adds it.
 */
public class SameThreadExecutor implements TaskExecutor {

    public void start() {
    }

    public void stop() {
    }

    public void addTask(Task task) {
        Assert.notNull(task);
        // Any exception from the task reaches the caller of addTask directly.
        task.run();
    }
}
