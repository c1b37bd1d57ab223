/*
 * Lets the user pick one of a fixed set of strings in a ListSelectionDialog and inserts it at the
 * caret of the target component. The target is set separately through setTarget and may change
 * between invocations. Targets that are not text components are ignored. After an insert the caret
 * moves to the end of the document and focus returns to the component.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public final class InsertTextAction extends ContextAction {
    
    // private/protected static final: -------------------------------------

    private static final String nameKey = decode(xorChars(""));
    private static final String descriptionKey = decode(xorChars(""));

    
    // private: ------------------------------------------------------------
    
    private final String[] items;
    /**
     * Not final and null until setTarget is called; a null target is skipped by the instanceof
     * check in actionPerformed.
     */
    private Component target;

    
    // public: -------------------------------------------------------------

    public InsertTextAction(EventContext eventContext, String[] items) {
        super(eventContext, nameKey, descriptionKey);
        // A null item array is rejected; the array is kept by reference and passed to each new
        // dialog.
        Assert.notNull(items);
        this.items = items;
    }

    public void setTarget(Component target) {
        this.target = target;
    }

    public void actionPerformed(ActionEvent ignore) {
        ListSelectionDialog dialog = new ListSelectionDialog(context, items);
        // confirmed returns isCanceled, so a true result means the user cancelled and nothing is
        // inserted.
        if (confirmed(dialog)) return;
        String text = dialog.getSelectedText();
        if (!(target instanceof JTextComponent)) return;
        JTextComponent component = (JTextComponent) target;
        // The insert goes at the caret, not at the end or in place of a selection.
        int offset = component.getCaretPosition();
        Document document = component.getDocument();
        try {
            // Any exception here, such as a BadLocationException, is swallowed, and the action
            // then does nothing more.
            document.insertString(offset, text, null);
            // Moves the caret to the document end, not to after the inserted text: inserting "ab"
            // at offset 2 of "wxyz" leaves it at 6 rather than 4.
            component.setCaretPosition(document.getLength());
            component.requestFocus();
        } catch (Exception ignored) {
        }
    }

    
    // private: ------------------------------------------------------------
    
    private boolean confirmed(ListSelectionDialog dialog) {
        // The dialog is shown and disposed before its cancel state is read, so the result comes
        // from the dialog's own field.
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }
    private static char[] xorChars(String data) {
        char[] s = data.toCharArray();
        // Only a one-character input is XORed here; longer inputs pass to decode unchanged.
        if (s.length == 1) s[0] ^= 0x38;
        return s;
    }
    
    // XOR-decodes an encoded string constant
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= i % 5 == 0 ? 0x7A : i % 5 == 1 ? 0x1B : i % 5 == 2 ? 0x7E : i % 5 == 3 ? 0x11 : 0x38;
        }
        return new String(chars).intern();
    }
}
