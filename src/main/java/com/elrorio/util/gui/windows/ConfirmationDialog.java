package com.elrorio.util.gui.windows;

import javax.swing.JOptionPane;

/**
 * Question boxes; an answer other than yes cancels.
 */
public final class ConfirmationDialog {

    private ConfirmationDialog() {
    }

    public static void confirmYesNoQuestion(String title, String message) throws CancelledException {
        int answer = JOptionPane.showConfirmDialog(
            null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer != JOptionPane.YES_OPTION) {
            throw new CancelledException();
        }
    }
}
