/*
 * Form panel for entering one value: a marked label and a text field, with a note above the
 * content. getValue returns the text only when isCorrect passes. isCorrect requires a non-empty
 * field; otherwise it shows a notification with the verification message, moves focus to the
 * failing component, and getValue then returns null. The components are laid out with MigLayout
 * using constraints from the string table.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.FormPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class InputPanel
        extends FormPanel {

    /**
     * A MarkedLabel whose text is set in initLabels.
     */
    private final JLabel label;
    private final JTextField textField;

    /**
     * Entry 0 is the note content, entry 1 the note title and toString text, entry 2 the label
     * text, entry 3 the text field's constraint, entries 4 and 5 the column and row constraints,
     * entry 6 the notification title, and entry 7 the message passed to the empty check.
     */
    private static final String[] strings = {
            decodeString(splitChars("")), decodeString(splitChars("")),
            decodeString(splitChars("")), decodeString(splitChars("")),
            decodeString(splitChars("")), decodeString(splitChars("")),
            decodeString(splitChars("")), decodeString(splitChars("")),
    };

    public InputPanel(EventContext context) {
        super(context, new JPanel());
        label = new MarkedLabel();
        textField = new JTextField();

        initLabels();
        layoutComponents();
    }

    /**
     * Same as the one-argument constructor, but the field starts filled with keyword.
     */
    public InputPanel(EventContext context, String keyword) {
        this(context);

        textField.setText(keyword);
    }

    public String getValue() {
        // Returns null when the field is empty. Each call runs the check again, so a failing call
        // also shows a notification.
        return isCorrect() ? textField.getText() : null;
    }

    public boolean isCorrect() {
        boolean correct;

        try {
            // Throws VerificationException when the field is empty, which sends control to the
            // catch block.
            ComponentVerifier.notEmpty(textField, strings[7]);
            correct = true;
        } catch (VerificationException ex) {
            new Notification(context, strings[6], ex.getMessage()).show();
            // Returns focus to the component named in the exception so the user can correct it.
            ex.getComponent().requestFocus();
            correct = false;
        }

        return correct;
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[1]).toString();
    }

    private void initLabels() {
        label.setText(new StringResource(context, strings[2]).toString());
        // The note uses entry 1 as its title, the same text toString returns, and entry 0 as its
        // content.
        notePanel.addContentLabel(new StringResource(context, strings[1]).toString(),
                new StringResource(context, strings[0]).toString());
    }

    private void layoutComponents() {
        // No layout constraints; the column and row constraints come from entries 4 and 5.
        contentPanel.setLayout(new MigLayout("", strings[4], strings[5]));

        contentPanel.add(label);
        contentPanel.add(textField, strings[3]);
    }

    /**
     * A one-character literal is XORed with 0x2a here before decodeString XORs index 0 with 0x5c.
     */
    private static char[] splitChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x2a;
        return ac;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char ac[]) {
        // Each character is XORed with one of five keys chosen by its index modulo 5. For example,
        // index 3 uses 0x51.
        int length = ac.length;
        for (int i = 0; (length = ac.length) > i; i++) {
            switch (i % 5) {
                case 0:
                    ac[i] ^= 0x5c;
                    break;
                case 1:
                    ac[i] ^= 0x63;
                    break;
                case 2:
                    ac[i] ^= 0x39;
                    break;
                case 3:
                    ac[i] ^= 0x51;
                    break;
                default:
                    ac[i] ^= 0x2a;
                    break;
            }
        }
        return new String(ac).intern();
    }
}
