/*
 * Shows a modal message dialog, an error box by default, whose title and message are resolved
 * through StringResource on the calling thread, the message formatted with the arguments of show.
 * runOnSwing is shared with Confirmation: it runs a task on the Swing event thread and returns
 * only after the task has finished.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;

import java.awt.KeyboardFocusManager;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A message box: title and message are resource codes (a text that is no code shows as it is),
 * the message formatted with the arguments of {@link #show(Object...)}.
 */
public class Notification {

    private final EventContext context;

    private final String title;

    private final String message;

    private final int messageType;

    public Notification(EventContext context, String title, String message) {
        this(context, title, message, JOptionPane.ERROR_MESSAGE);
    }

    public Notification(EventContext context, String title, String message, int messageType) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.messageType = messageType;
    }

    public void show(Object... args) {
        // The text is resolved before switching threads, so the dialog code only shows finished
        // strings.
        final String titleText = new StringResource(context, title).toString();
        final String messageText = new StringResource(context, message).toString(args);
        runOnSwing(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                    messageText, titleText, messageType);
            }
        });
    }

    static void runOnSwing(Runnable runnable) {
        // On the event thread the task runs directly, since SwingUtilities.invokeAndWait throws an
        // Error when called from that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            // Blocks until the task has run on the event thread, so the dialog has closed when
            // this returns.
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns, so the caller may go on while the dialog is
            // still open.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // An exception thrown inside the task reaches the caller wrapped in an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e.getCause());
        }
    }
}
