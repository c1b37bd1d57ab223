/*
 * Modal dialog holding one progress bar, used as a LongTask view. Its title, progress and hiding
 * are updated from the worker thread by posting changes to the Swing event thread. Closing the
 * window does not close it directly; it asks the registered listener to cancel.
 */
package com.elrorio.util.gui.tools.longtask;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class ProgressBarDialog implements LongTaskView {
    private static final Dimension BAR_SIZE = new Dimension(300, 20);

    private final JProgressBar bar;
    private final JDialog dialog;

    private WindowAdapter cancelListener;
    public static boolean invertFlag = false;

    public ProgressBarDialog() {
        bar = createProgressBar();
        dialog = new JDialog();

        initComponents();
    }

    /**
     * dialog is modal, so this call blocks until setUnvisible's queued task hides it.
     */
    public void setVisible(final LongTaskView.Listener listener) {
        initListener(listener);
        dialog.setVisible(true);
    }

    private void initListener(final LongTaskView.Listener listener) {
        // The previous listener is removed first so that showing the dialog again does not stack
        // several cancel handlers. On the first call cancelListener is still null, which
        // removeWindowListener ignores.
        dialog.removeWindowListener(cancelListener);

        cancelListener = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                listener.onCancel();
            }
        };
        dialog.addWindowListener(cancelListener);
    }

    /**
     * Posted to the event thread because LongTask calls it from the worker thread. The dialog is
     * disposed as well as hidden, which releases its native window resources.
     */
    public void setUnvisible() {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            }
        );
    }

    public boolean isVisible() {
        return dialog.isVisible();
    }

    public void setTaskTitle(final String title) {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    dialog.setTitle(title);
                }
            }
        );
    }

    public void setTaskProgress(final int percent) {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    bar.setValue(percent);
                }
            }
        );
    }

    public void setIndeterminate() {
        // Unlike the other setters, this one changes the bar directly, so it is meant to be called
        // on the event thread.
        bar.setIndeterminate(true);
    }

    private void initComponents() {
        dialog.setContentPane(createContentPanel());

        // DO_NOTHING_ON_CLOSE leaves the close button to the window listener, so closing always
        // goes through onCancel.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setResizable(false);
        dialog.setModal(true);
        dialog.pack();

        // A null argument centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
    }

    private JPanel createContentPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(bar);
        return panel;
    }

    private JProgressBar createProgressBar() {
        JProgressBar bar = new JProgressBar();
        bar.setStringPainted(true);
        bar.setPreferredSize(BAR_SIZE);
        bar.setString("");

        return bar;
    }
}
