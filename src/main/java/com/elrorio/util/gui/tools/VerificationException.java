package com.elrorio.util.gui.tools;

import com.elrorio.util.gui.windows.MessageDialog;

import javax.swing.JComponent;

/**
 * A field of a form holds a wrong value: the field and the message (a resource code or a text).
 */
public class VerificationException extends Exception {

    private final JComponent component;

    public VerificationException(JComponent component, String message) {
        super(message);
        this.component = component;
    }

    public JComponent getComponent() {
        return component;
    }

    public void setFocusToComponent() {
        component.requestFocusInWindow();
    }

    /**
     * Shows the message in an error box of the title, then focuses the field.
     */
    public void showError(String title) {
        MessageDialog.showError(component, title, getMessage());
        setFocusToComponent();
    }
}
