package com.elrorio.util.task;

import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.FIFO;
import com.elrorio.util.event.Event;

public class SingleThreadedExecutor implements TaskExecutor {

    /**
     * Daemon flag.
     */
    protected final boolean daemon;

    /**
     * Started flag.
     */
    protected final BooleanLock inProgress;

    /**
     * Canceled flag.
     */
    protected final BooleanLock canceled;

    /**
     * Tasks queue.
     */
    protected final FIFO tasks;

    /**
     * Running thread.
     */
    protected Thread thread;

    /**
     * Creates single-thread executor.
     *
     * @param daemon run in daemon thread
     */
    public SingleThreadedExecutor(boolean daemon) {
        boolean breakOnError = AbstractTask.breakOnError;
        this.daemon = daemon;
        inProgress = new BooleanLock(false);
        canceled = new BooleanLock(false);
        tasks = new FIFO();
        if (Event.counter != 0) {
            AbstractTask.breakOnError = !breakOnError;
        }
    }

    /**
     * Returns true if run in daemon thread.
     *
     * @return true if run in daemon thread
     */
    public boolean isDaemon() {
        return daemon;
    }

    /**
     * Add new task to the execution queue.
     *
     * @param task task to execute
     */
    public void addTask(Task task) {
        Assert.notNull(task);
        tasks.add(task);
    }

    /**
     * Starts task executor.
     */
    public synchronized void start() {
        if (isStarted()) return;

        inProgress.setValue(false);
        canceled.setValue(false);
        thread = new Thread(new Runnable() {
            public void run() {
                SingleThreadedExecutor.this.run();
            }
        });
        thread.setDaemon(daemon);
        thread.start();
        inProgress.waitUntilTrue();
    }

    /**
     * Stops task executor.
     */
    public synchronized void stop() {
        canceled.setValue(true);
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Returns true if started.
     *
     * @return true if started
     */
    public synchronized boolean isStarted() {
        return inProgress.isTrue();
    }

    /**
     * Returns tasks queue size.
     *
     * @return tasks queue size
     */
    public synchronized int getTasksCount() {
        return tasks.getSize();
    }

    /**
     * Tasks execution cycle.
     */
    protected void run() {
        boolean breakOnError = AbstractTask.breakOnError;
        inProgress.setValue(true);
        
        while (canceled.isFalse()) {
            try {
                Task task = (Task) tasks.remove();
                task.run();
                continue;
            } catch (Throwable ex) {
                if (!breakOnError) continue;
            }
            break;
        }
        inProgress.setValue(false);
    }

}
