package com.elrorio.util.task;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Runs each task in a thread of its own, from its creation on (its users, the socket services,
 * never start it). Stopping interrupts the tasks still running; tasks added after a stop wait
 * for the next start.
 */
public class MultiThreadedExecutor implements TaskExecutor {

    private final boolean daemon;
    private final List waiting = new ArrayList();
    private final Set running = new HashSet();
    /**
     * Starts as true, so tasks added before any start() run at once.
     */
    private boolean started = true;

    public MultiThreadedExecutor(boolean daemon) {
        this.daemon = daemon;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        for (Iterator i = waiting.iterator(); i.hasNext(); ) {
            runTask((Task) i.next());
        }
        waiting.clear();
    }

    public synchronized void stop() {
        // This only interrupts. The threads are not waited for, and a task that ignores interrupts
        // keeps running.
        started = false;
        for (Iterator i = running.iterator(); i.hasNext(); ) {
            ((Thread) i.next()).interrupt();
        }
    }

    public synchronized void addTask(Task task) {
        Assert.notNull(task);
        if (started) {
            runTask(task);
        } else {
            waiting.add(task);
        }
    }

    /**
     * Both callers hold the executor's lock, which guards running; the thread removes itself under
     * the same lock.
     */
    private void runTask(final Task task) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (MultiThreadedExecutor.this) {
                        running.remove(Thread.currentThread());
                    }
                }
            }
        });
        thread.setDaemon(daemon);
        // The thread is added before it starts, so its own removal can never come first.
        running.add(thread);
        thread.start();
    }
}
