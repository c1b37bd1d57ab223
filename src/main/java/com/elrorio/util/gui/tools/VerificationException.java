package com.elrorio.util.gui.tools;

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
}
