/*
 * Collects a user name and a password in a two-row form. The constructor first sets the label and
 * note texts from string resources looked up through the event context, then adds both fields to
 * the StandardPanel content area and finishes it. isCorrect checks only that the user name field
 * is non-empty; on failure it shows a notification and moves focus to the failing field. The
 * getters read the fields' current contents each time they are called.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class CredentialsPanel extends FormPanel {

    /**
     * Each key is built by decodeChars when the class initialises, interned, and then used only as
     * a resource lookup key.
     */
    private static final String titleKey = decodeChars(toCharBuffer(""));
    private static final String usernameKey = decodeChars(toCharBuffer(""));
    private static final String passwordKey = decodeChars(toCharBuffer(""));
    private static final String usernameLabelKey = decodeChars(toCharBuffer(""));
    private static final String errorTitleKey = decodeChars(toCharBuffer(""));
    private static final String mismatchKey = decodeChars(toCharBuffer(""));

    /**
     * Width hint shared by both fields so they line up at the same size.
     */
    private static final int FIELD_COLUMNS = 20;

    private final JLabel usernameLabel = new MarkedLabel();
    private final JTextField usernameField = new JTextField(FIELD_COLUMNS);
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(FIELD_COLUMNS);

    public CredentialsPanel(EventContext context) {
        super(context, new StandardPanel());
        setLabelTexts();
        layoutFields();
    }

    public boolean isCorrect() {
        try {
            // notEmpty throws VerificationException for an empty field; the exception carries both
            // the message and the component that the catch block focuses.
            ComponentVerifier.notEmpty(usernameField, mismatchKey);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public String getPassword() {
        // JPasswordField hands back a char array, which is turned into a new String on every call.
        return new String(passwordField.getPassword());
    }

    private void setLabelTexts() {
        usernameLabel.setText(new StringResource(context, passwordKey).toString());
        passwordLabel.setText(new StringResource(context, usernameLabelKey).toString());

        notePanel.addContentLabel(new StringResource(context, titleKey).toString(),
                        new StringResource(context, usernameKey).toString());
    }

    private void layoutFields() {
        // The cast expects contentPanel to be a StandardPanel and throws ClassCastException
        // otherwise.
        StandardPanel inner = (StandardPanel)contentPanel;
        inner.addTextField(usernameLabel, usernameField);
        inner.addTextField(passwordLabel, passwordField);
        // finish runs only after both rows are added.
        inner.finish();
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR with 34; empty and longer inputs come
        // back unchanged. A one-character constant is therefore XORed twice, first with 34 and
        // then with the position-0 key 75 in decodeChars.
        if (chars.length == 1) {
            char first = chars[0];
            chars[0] = (char)(first ^ 34);
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decodeChars(char[] chars) {
        for (int n = chars.length, i = 0; i < n; ++i) {
            int key;
            // The key cycles by position modulo 5, so indexes 0, 5, 10 use 75 and indexes 4, 9 use
            // 34.
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
