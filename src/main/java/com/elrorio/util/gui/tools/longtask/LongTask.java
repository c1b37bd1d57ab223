/*
 * Runs a subclass's work() on a background thread while a view shows progress on the calling
 * thread. After the view is hidden, the outcome is reported to the caller. Cancellation and
 * failure travel back through volatile fields that are written on other threads and read by the
 * caller after the view returns.
 */
package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.Assert;

public abstract class LongTask implements LongTaskView.Listener {
    protected final LongTaskView view;

    protected volatile boolean cancelled;
    protected volatile Throwable error;

    public LongTask(LongTaskView view) {
        Assert.notNull(view);

        this.view = view;
    }

    public LongTask() {
        this(new ProgressBarDialog());
    }

    public void onCancel() {
        cancelled = true;
        view.setUnvisible();
    }

    /**
     * With a modal view such as ProgressBarDialog, setVisible blocks until the worker or a cancel
     * hides it. Cancellation is checked before errors, so a cancelled task that also failed
     * reports only the cancellation. Cancel does not stop work(); work() has to check cancelled
     * itself.
     */
    protected void execute() throws CancelledException, ExecutionException {

        cancelled = false;
        error = null;

        startTask();

        view.setVisible(this);

        assertNotCanceled();
        assertNoErrors();
    }

    protected abstract void work() throws Exception;

    protected void setTaskTitle(String title) {
        view.setTaskTitle(title);
    }

    protected void setTaskProgress(int percent) {
        view.setTaskProgress(percent);
    }

    private void startTask() {
        Thread thread = new Thread(
            new Runnable() {
                public void run() {
                    LongTask.this.run();
                }
            }
        );
        // Being a daemon thread, it does not keep the JVM alive if the application exits while
        // work() is still running.
        thread.setDaemon(true);
        thread.start();
    }

    private void assertNotCanceled() throws CancelledException {
        if (cancelled) {
            throw new CancelledException();
        }
    }

    private void assertNoErrors() throws ExecutionException {
        if (error != null) {
            throw new ExecutionException(error);
        }
    }

    private void run() {
        // Work starts only once the view is showing. Without this wait, a fast task could hide the
        // view before it appears, and a modal view would then block execute() with nothing left to
        // close it.
        waitForViewIsVisible();

        try {
            work();
        }
        catch (Throwable e) {
            error = e;
        }
        finally {
            taskDone();
        }
    }

    private void waitForViewIsVisible() {
        while (!view.isVisible()) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ignored) {
                // keep waiting until the view is shown
            }
        }
    }

    private void taskDone() {
        view.setUnvisible();
    }

}
