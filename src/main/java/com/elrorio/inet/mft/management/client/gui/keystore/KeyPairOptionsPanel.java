/*
 * Collects the options for a new key pair: a required name, an algorithm from a fixed list, and a
 * key size of 1024 or 2048. The constructor builds three GridBagPanel rows and puts the panel's
 * title, obtained through toString, and its description into the note panel. The getters read the
 * widgets at call time. isCorrect requires a non-empty name and reports a failure the same way the
 * other keystore forms do.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.FormPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.tools.WizardPanel;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class KeyPairOptionsPanel extends FormPanel implements WizardPanel {

    public static final String title = decode(toXorChars(""));

    public static final String description = decode(toXorChars(""));

    private static final String nameLabel = decode(
            toXorChars(""));

    private static final String algorithmLabel = decode(
            toXorChars(""));

    private static final String keySizeLabel = decode(toXorChars(""));

    private static final String errorTitle = decode(toXorChars(""));

    private static final String emptyNameMessage = decode(toXorChars(""));

    /**
     * Two algorithm names; getAlgorithm returns whichever is selected.
     */
    private static final String[] algorithms = {decode(toXorChars("")), decode(toXorChars(""))};

    /**
     * Only these two sizes can be chosen, because a JComboBox is not editable by default; the
     * first entry, 1024, is selected initially.
     */
    private static final Integer[] keySizes = {new Integer(1024), new Integer(2048)};

    private static final int textColumns = 15;

    private final JTextField name = new JTextField(textColumns);
    private final JComboBox algorithmCombo = new JComboBox(algorithms);
    private final JComboBox keySizeCombo = new JComboBox(keySizes);

    public KeyPairOptionsPanel(EventContext context) {
        super(context, new GridBagPanel());
        // The cast holds because super received a GridBagPanel on the line above.
        GridBagPanel panel = (GridBagPanel) this.contentPanel;
        panel.addLine(new MarkedLabel(new StringResource(this.context, nameLabel).toString()), name);
        panel.addLine(new JLabel(new StringResource(this.context, algorithmLabel).toString()), algorithmCombo);
        panel.addLine(new JLabel(new StringResource(this.context, keySizeLabel).toString()), keySizeCombo);
        // toString supplies the localized title, so the note heading and any text drawn from
        // toString stay the same.
        notePanel.addContentLabel(toString(), new StringResource(this.context, description).toString());
    }

    public String getKeyName() {
        // Returns the raw text, which may be empty if isCorrect has not been checked.
        return name.getText();
    }

    public String getAlgorithm() {
        return (String) algorithmCombo.getSelectedItem();
    }

    public int getKeySize() {
        // Every item in keySizeCombo is an Integer, so this cast and unboxing always succeed,
        // giving 1024 or 2048.
        return ((Integer) keySizeCombo.getSelectedItem()).intValue();
    }

    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(name, emptyNameMessage);
        } catch (VerificationException e) {
            // Shows the exception's message, focuses the failing component and returns false.
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return new StringResource(context, title).toString();
    }

    /**
     * Only a one-character input is altered, by XOR with 0x1f; other lengths pass through as fresh
     * copies.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // Reverses the per-character XOR applied to the stored strings
    private static String decode(char[] array) {

        int length = array.length;

        // Each char is XORed with a key picked by i % 5 from five values; e.g. index 3 uses key 92
        // and index 5 wraps back to key 93.
        for (int i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 31;
                    break;
            }
            array[i] ^= key;
        }

        // intern makes equal decoded strings share one pooled instance.
        return new String(array).intern();
    }
}
