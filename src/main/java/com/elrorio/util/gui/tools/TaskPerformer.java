package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.task.Listener;
import com.elrorio.util.task.TaskCanceledException;

/**
 * Runs tasks one after another as one long task of the user interface (with a progress dialog
 * named by the title when verbose); the first task that fails stops the run.
 */
public class TaskPerformer {

    private final String title;

    private final boolean verbose;

    private final AbstractTask[] tasks;

    public TaskPerformer(String title, boolean verbose, AbstractTask[] tasks) {
        Assert.notNull(tasks);
        this.title = title;
        this.verbose = verbose;
        this.tasks = tasks.clone();
    }

    /**
     * Runs the tasks and returns when they are done.
     *
     * @throws ExecutionException with the error of the task that failed, or when cancelled
     */
    public void start() throws ExecutionException {
        Runner runner = new Runner();
        runner.start();
        if (runner.isCanceled()) {
            throw new ExecutionException(new TaskCanceledException());
        }
        if (runner.error != null) {
            throw new ExecutionException(runner.error);
        }
    }

    private final class Runner extends LongTask implements Listener {

        Runner() {
            super(TaskPerformer.this.title, TaskPerformer.this.verbose);
        }

        @Override
        protected void execute() throws Exception {
            for (AbstractTask task : tasks) {
                if (isCanceled() || error != null) {
                    return;
                }
                Listener listener = task.getListener();
                task.setListener(this);
                try {
                    task.run();
                } finally {
                    task.setListener(listener);
                }
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            for (AbstractTask task : tasks) {
                task.cancel();
            }
        }

        public void taskStarted(AbstractTask task) {
        }

        public void taskError(AbstractTask task, Throwable t) {
            error = t;
        }

        public void taskDone(AbstractTask task) {
        }
    }

    /**
     * A task run by a performer failed.
     */
    public static class ExecutionException extends Exception {

        public ExecutionException(Throwable cause) {
            super(cause);
        }
    }
}
