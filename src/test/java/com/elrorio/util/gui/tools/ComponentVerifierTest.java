/*
 * Exercises the two static checks used when validating Swing input. A failed check throws
 * VerificationException, which carries the offending component and the given message so a caller
 * can point the user at the field. A passing check returns without effect.
 */
package com.elrorio.util.gui.tools;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ComponentVerifierTest {

    @Test
    void emptyOrBlankFieldIsRejectedWithItsComponentAndMessage() {
        // The field holds only spaces, so whitespace alone counts as empty.
        JTextField field = new JTextField("   ");
        VerificationException e = assertThrows(VerificationException.class,
            () -> ComponentVerifier.notEmpty(field, "required"));
        assertSame(field, e.getComponent());
        assertEquals("required", e.getMessage());

        // A password field with no text at all is rejected the same way as a text field.
        assertThrows(VerificationException.class, () -> ComponentVerifier.notEmpty(new JPasswordField(), "m"));
        assertDoesNotThrow(() -> ComponentVerifier.notEmpty(new JTextField("host"), "m"));
    }

    @Test
    void falseConditionIsRejectedAndTrueOnePasses() {
        JPasswordField password = new JPasswordField("a");
        JPasswordField confirm = new JPasswordField("b");
        // isTrue takes an already computed condition; Arrays.equals compares the two char arrays
        // by content, and "a" against "b" gives false, so the check throws.
        VerificationException e = assertThrows(VerificationException.class,
            () -> ComponentVerifier.isTrue(
                java.util.Arrays.equals(password.getPassword(), confirm.getPassword()), password, "mismatch"));
        assertSame(password, e.getComponent());
        assertDoesNotThrow(() -> ComponentVerifier.isTrue(true, password, "mismatch"));
    }
}
