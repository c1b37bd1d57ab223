/*
 * Inserts text at the caret of a Swing text component and moves the caret past the inserted text.
 * It does nothing when the component is disabled or not editable.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * <p/>
 * simple implementation of {@link VariableEditor} for inserting text
 * into {@link JTextComponent}.
 *
 */
public class TextComponentTarget implements VariableEditor {
    private final JTextComponent component;

    public TextComponentTarget(JTextComponent component) {
        this.component = component;
    }

    public void insert(String s) {
        if (!component.isEnabled() || !component.isEditable()) return;

        // The caret position is read before inserting so that the new caret can be computed; for
        // example, inserting "abc" at position 4 puts the caret at 7.
        int position = component.getCaretPosition();
        Document document = component.getDocument();
        // Any exception from the document or caret update is caught and ignored, so a failed
        // insert leaves the caret and focus as they were.
        try {
            document.insertString(position, s, null);
            component.setCaretPosition(position + s.length());
            component.requestFocus();
        } catch (Exception ignore) {
        }
    }
}
