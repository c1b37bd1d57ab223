package com.elrorio.util.gui.tools.longtask;

/**
 * Shows the progress of a long task while it runs.
 */
public interface LongTaskView {

    void setVisible(Listener listener);

    void setUnvisible();

    boolean isVisible();

    void setTaskTitle(String title);

    void setTaskProgress(int percent);

    /**
     * Told when the user cancels the task.
     */
    interface Listener {
        void onCancel();
    }
}
