package com.elrorio.util.gui.tools;

import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressBarDialog;
import com.elrorio.util.task.AbstractTask;

import javax.swing.SwingUtilities;

/**
 * A task of the user interface: {@link #start()} runs it and returns when it is done; a verbose
 * task started on the event thread runs in a thread of its own while a progress dialog named after
 * it shows (closing the dialog cancels the task). The error of the run stays in {@link #error}.
 */
public abstract class LongTask extends AbstractTask {

    protected final boolean verbose;

    protected volatile Throwable error;

    protected LongTask(String name, boolean verbose) {
        super(name);
        this.verbose = verbose;
    }

    public void start() {
        // Clears the error of an earlier run.
        error = null;
        // Quiet tasks, and tasks started off the event thread, run in the caller's thread with no
        // dialog.
        if (!verbose || !SwingUtilities.isEventDispatchThread()) {
            run();
            return;
        }
        final ProgressBarDialog view = new ProgressBarDialog();
        view.setTaskTitle(name);
        view.setIndeterminate();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    LongTask.this.run();
                } finally {
                    // The dialog is closed whether the run ends normally or throws.
                    view.setUnvisible();
                }
            }
        });
        // A daemon thread, so a task still running does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        view.setVisible(new LongTaskView.Listener() {
            public void onCancel() {
                cancel();
            }
        });
    }

    public void assertSuccess() throws Throwable {
        if (error != null) {
            throw error;
        }
    }

    @Override
    protected void onError(Throwable ex) {
        // Only the last error is kept.
        error = ex;
    }
}
