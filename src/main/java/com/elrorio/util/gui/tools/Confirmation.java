/*
 * Asks the user a question in a modal confirm dialog and returns whether the answer was yes. The
 * title and message are resolved through StringResource on the calling thread, the message
 * formatted with the arguments of show, and any added input components are shown below it. The
 * dialog runs on the Swing event thread through Notification.runOnSwing, which blocks the caller
 * until it closes.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;

import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * A question box: title and message are resource codes (a text that is no code shows as it is);
 * {@link #show(Object...)} tells whether the user agreed.
 */
public class Confirmation {

    private final EventContext context;

    private final String title;

    private final String message;

    private final int optionType;

    private final int messageType;

    /**
     * Components shown under the message in the order they were added, so the user can enter
     * values before answering.
     */
    private final List inputs = new ArrayList();

    public Confirmation(EventContext context, String title, String message) {
        this(context, title, message, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    public Confirmation(EventContext context, String title, String message, int optionType, int messageType) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.optionType = optionType;
        this.messageType = messageType;
    }

    public void addInput(JComponent input) {
        inputs.add(input);
    }

    public boolean show(Object... args) {
        final String titleText = new StringResource(context, title).toString();
        List content = new ArrayList();
        content.add(new StringResource(context, message).toString(args));
        content.addAll(inputs);
        final Object[] messageContent = content.toArray();
        // A one-element array lets the inner Runnable hand back the answer; it starts as
        // CLOSED_OPTION so an unset answer counts as no.
        final int[] answer = {JOptionPane.CLOSED_OPTION};
        // Runs at once on the event thread, otherwise waits for it; if the waiting thread is
        // interrupted, the answer keeps its start value and show returns false.
        Notification.runOnSwing(new Runnable() {
            public void run() {
                answer[0] = JOptionPane.showConfirmDialog(
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                    messageContent, titleText, optionType, messageType);
            }
        });
        // Only YES_OPTION counts as agreement; because JOptionPane gives OK_OPTION the same value,
        // an OK answer also returns true with OK_CANCEL_OPTION.
        return answer[0] == JOptionPane.YES_OPTION;
    }
}
