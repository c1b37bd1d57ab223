package com.elrorio.util.task;

import com.elrorio.util.BooleanLock;
import com.elrorio.util.event.Event;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractTask implements Task {

    /**
     * Logger.
     */
    protected final Logger logger;

    /**
     * Task name.
     */
    protected final String name;

    /**
     * Encoded text constants.
     */
    private static final String[] messages = new String[] {
        decodeToString(toXorChars("".toCharArray())),
        decodeToString(toXorChars("".toCharArray()))
    };

    /**
     * Task callback listener.
     */
    protected volatile Listener listener;

    /**
     * Task progress flag.
     */
    protected final BooleanLock inProgress;

    /**
     * Task cancellation flag.
     */
    protected final BooleanLock canceled;

    /**
     * If true breaks on any error.
     */
    public static boolean breakOnError = false;

    /**
     * Abstract task with given name.
     *
     * @param name of the task.
     */
    protected AbstractTask(String name) {
        this.name = name;
        inProgress = new BooleanLock(false);
        canceled = new BooleanLock(false);
        logger = Logger.getLogger(messages[0]);
    }

    /**
     * Abstract task with default name.
     */
    protected AbstractTask() {
        this("");
    }

    /**
     * Returns task name.
     *
     * @return task name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns task listener.
     *
     * @return task listener
     */
    public Listener getListener() {
        return listener;
    }

    /**
     * Sets task listener.
     *
     * @param listener task listener
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns true if task is in progress.
     *
     * @return true if task is in progress
     */
    public boolean isStarted() {
        return inProgress.isTrue();
    }

    /**
     * Waits given timeout until task in progress.
     *
     * @param timeout in milliseconds
     *
     * @return true if task is in progress
     */
    public boolean waitUntilStarted(long timeout) {
        return inProgress.waitUntilTrue(timeout);
    }

    /**
     * Forever waits until task in progress.
     */
    public void waitUntilStarted() {
        inProgress.waitUntilTrue();
    }

    /**
     * Returns true if task is done.
     *
     * @return true if task is done
     */
    public boolean isDone() {
        return inProgress.isFalse();
    }

    /**
     * Waits given timeout until task is done.
     *
     * @param timeout in milliseconds
     *
     * @return true if task is done
     */
    public boolean waitUntilDone(long timeout) {
        return inProgress.waitUntilFalse(timeout);
    }

    /**
     * Forever waits until task is done.
     */
    public void waitUntilDone() {
        inProgress.waitUntilFalse();
    }

    /**
     * Forever waits until task is done or canceled.
     *
     * @throws TaskCanceledException if task was canceled
     */
    public void waitUntilDoneOrCanceled() throws TaskCanceledException {
        boolean breakOnError = AbstractTask.breakOnError;
        synchronized (inProgress) {
            while (!isDone() && !isCanceled()) {
                try {
                    inProgress.wait(100L);
                    continue;
                } catch (Exception ex) {
                    if (!breakOnError) continue;
                }
                break;
            }
            if (isCanceled()) {
                throw new TaskCanceledException();
            }
        }
    }

    /**
     * Cancels task execution.
     */
    public void cancel() {
        canceled.setValue(true);
    }

    /**
     * Returns true if task is canceled.
     *
     * @return true if task is canceled
     */
    public boolean isCanceled() {
        return canceled.isTrue();
    }

    /**
     * Removes task cancellation.
     */
    public void resetCancel() {
        canceled.setValue(false);
    }

    /**
     * Runs task execution.
     */
    public synchronized void run() {
        boolean breakOnError = AbstractTask.breakOnError;
        inProgress.setValue(true);

        try {
            onStart();
            fireStarted();
            execute();
        } catch (Throwable ex) {
            logger.log(Level.WARNING, messages[1], ex);
            onError(ex);
            fireError(ex);
        } finally {
            onDone();
            inProgress.setValue(false);
            fireDone();
        }
        if (breakOnError) {
            Event.counter++;
        }
    }

    /**
     * Run task execution.
     *
     * @throws Exception on any error
     */
    protected abstract void execute() throws Exception;

    /**
     * Task started callback.
     */
    protected void onStart() {
    }

    /**
     * Task error callback.
     *
     * @param ex exception
     */
    protected void onError(Throwable ex) {
    }

    /**
     * Task done callback.
     */
    protected void onDone() {
    }

    /**
     * Fires task started event.
     */
    protected void fireStarted() {
        Listener l = listener;
        if (l != null) {
            l.taskStarted(this);
        }
    }

    /**
     * Fires task error event.
     *
     * @param ex exception
     */
    protected void fireError(Throwable ex) {
        Listener l = listener;
        if (l != null) {
            l.taskError(this, ex);
        }
    }

    /**
     * Fires task done event.
     */
    protected void fireDone() {
        Listener l = listener;
        if (l != null) {
            l.taskDone(this);
        }
    }

    // First decoding step for short encoded strings.
    private static char[] toXorChars(char[] chars) {
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant.
    private static String decodeToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 71;
                    break;
                case 1:
                    xor = 72;
                    break;
                case 2:
                    xor = 110;
                    break;
                case 3:
                    xor = 96;
                    break;
                default:
                    xor = 65;
            }
            chars[i] = (char) (chars[i] ^ xor);
        }
        return new String(chars).intern();
    }

    /**
     * Told of the course of a task.
     */
    public interface Listener {

        void taskStarted(AbstractTask task);

        void taskError(AbstractTask task, Throwable error);

        void taskDone(AbstractTask task);
    }
}
