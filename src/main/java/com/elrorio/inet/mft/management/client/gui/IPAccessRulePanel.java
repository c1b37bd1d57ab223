/*
 * Form for one IP access rule: an address mask, an optional reason and an allow/deny choice.
 * setRule fills the controls from an IPAccessRule and getRule builds a new one from the current
 * text and radio state. isCorrect must pass before the form is accepted. The panel's toString and
 * getTitle label it in the inherited note panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class IPAccessRulePanel extends FormPanel {
    private static final String titleText = decodeString(encodeChars(""));
    private static final String errorTitle = decodeString(encodeChars(""));
    private static final String addressLabelText = decodeString(encodeChars(""));
    private static final String reasonLabelText = decodeString(encodeChars(""));
    private static final String allowedText = decodeString(encodeChars(""));
    private static final String deniedText = decodeString(encodeChars(""));
    private static final String dialogText = decodeString(encodeChars(""));
    private static final String emptyAddressMessage = decodeString(encodeChars(""));

    private static final int fieldWidth = 15;

    private final JTextField addressField;

    private final JTextField reasonField;

    private final JRadioButton allowedButton;

    private final JRadioButton deniedButton;

    public IPAccessRulePanel(EventContext context) {
        super(context, new GridBagPanel());

        GridBagPanel panel = (GridBagPanel) contentPanel;

        addressField = new JTextField(fieldWidth);

        // The address row uses a MarkedLabel; isCorrect rejects an empty address.
        panel.addLine(new MarkedLabel(new StringResource(this.context, addressLabelText).toString()), addressField);
        reasonField = new JTextField(fieldWidth);
        panel.addLine(new JLabel(new StringResource(this.context, reasonLabelText).toString()), reasonField);

        ButtonGroup buttonGroup = new ButtonGroup();
        allowedButton = new JRadioButton(new StringResource(this.context, allowedText).toString());
        panel.addLine(allowedButton);
        buttonGroup.add(allowedButton);
        // Both buttons share one ButtonGroup, so exactly one is selected; new rules default to
        // allowed.
        allowedButton.setSelected(true);

        deniedButton = new JRadioButton(new StringResource(this.context, deniedText).toString());
        panel.addLine(deniedButton);
        buttonGroup.add(deniedButton);

        // Runs after all fields are built; toString and getTitle depend only on the context set by
        // super.
        notePanel.addContentLabel(toString(), getTitle());
    }

    public String getTitle() {
        return new StringResource(context, titleText).toString();
    }

    /**
     * Field text is passed as typed, with no trimming, and the allowed flag comes only from
     * allowedButton.
     */
    public IPAccessRule getRule() {
        String address = addressField.getText();
        String reason = reasonField.getText();
        boolean allowed = allowedButton.isSelected();
        return new IPAccessRule(address, reason, allowed);
    }

    /**
     * Of the two setSelected calls exactly one passes true, and the button group selects the
     * matching button.
     */
    public void setRule(IPAccessRule rule) {
        addressField.setText(rule.getAddressMask());
        reasonField.setText(rule.getReason());
        allowedButton.setSelected(rule.isAllowed());
        deniedButton.setSelected(!rule.isAllowed());
    }

    /**
     * On an empty address the notice shows the verifier's message and focus moves to the component
     * it names, so the user lands on the field to fix.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(addressField, emptyAddressMessage);
            return true;
        } catch (VerificationException ex) {
            new Notification(context, errorTitle, ex.getMessage()).show();
            ex.getComponent().requestFocus();
        }

        return false;
    }

    @Override
    public String toString() {
        return new StringResource(context, dialogText).toString();
    }
    // Flips the first character of a single-character string before the XOR pass
    private static char[] encodeChars(String text) {
        char[] buffer = text.toCharArray();
        if (buffer.length == 1) {
            buffer[0] = (char)(buffer[0] ^ 104);
        }
        return buffer;
    }
    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] buffer) {
        for (int pos = 0, limit = buffer.length; limit > pos; pos++) {
            buffer[pos] = (char)(buffer[pos] ^ (pos % 5 == 0 ? 50 : pos % 5 == 1 ? 127 : pos % 5 == 2 ? 29 : pos % 5 == 3 ? 97 : 104));
        }
        return new String(buffer).intern();
    }
}
