package com.elrorio.util.gui.tools;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Checks of the values of form fields; a failed check throws a {@link VerificationException}.
 */
public final class ComponentVerifier {

    private ComponentVerifier() {
    }

    /**
     * Text of only whitespace counts as empty.
     */
    public static void notEmpty(JTextComponent component, String message) throws VerificationException {
        isTrue(component.getText().trim().length() > 0, component, message);
    }

    /**
     * The component travels with the exception so the caller can point at the field that failed.
     */
    public static void isTrue(boolean condition, JComponent component, String message) throws VerificationException {
        if (!condition) {
            throw new VerificationException(component, message);
        }
    }
}
