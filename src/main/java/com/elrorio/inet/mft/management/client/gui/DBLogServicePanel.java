/*
 * Edits a database log service descriptor through URL, user name, password and
 * password-confirmation fields. The fields sit in a scrolling StandardPanel above a one-button bar
 * whose button runs a ServiceInstallAction tied to this panel. getDescriptor builds a new
 * DBLogServiceDescriptor from the current field text. setDescriptor copies a descriptor back and
 * fills both password fields with the same value, so a freshly loaded descriptor passes the match
 * check. isCorrect validates the URL, then the user name, then the password match, and stops at
 * the first failure. accepts tells callers whether setDescriptor can take a given descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class DBLogServicePanel extends JPanel implements ServiceDescriptorEditor2 {

    /**
     * Used as the notification title when isCorrect fails.
     */
    private static final String panelTitle = decodeString(decodeChars(""));

    private static final String serviceTypeKey = decodeString(decodeChars(""));
    private static final String usernameKey = decodeString(decodeChars(""));
    private static final String passwordKey = decodeString(decodeChars(""));
    private static final String confirmKey = decodeString(decodeChars(""));

    private static final String urlKey = decodeString(decodeChars(""));
    private static final String userKey = decodeString(decodeChars(""));
    private static final String mismatchKey = decodeString(decodeChars(""));

    private final EventContext context;

    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;

    protected final JButton testButton;

    /**
     * Index 2 is the text returned by toString. Indexes 1 and 0 are passed as BorderLayout
     * constraints for the fields scroll pane and the button panel.
     */
    private static final String[] displayNames = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Every component is created before setLabelTexts and layoutComponents run, because both of
     * them read these fields.
     */
    public DBLogServicePanel(EventContext context) {
        super();
        int counter = ServiceInstallAction.state;

        // The context is checked before it is stored and used by the resource lookups in
        // setLabelTexts.
        Assert.notNull(context);
        this.context = context;

        urlLabel = new MarkedLabel();
        urlField = new JTextField();

        usernameLabel = new MarkedLabel();
        usernameField = new JTextField();

        passwordLabel = new JLabel();
        passwordField = new JPasswordField();

        confirmLabel = new JLabel();
        confirmField = new JPasswordField();

        // The install action gets this panel and is created only after all fields exist.
        testButton = new JButton(new ServiceInstallAction(this.context, this));

        setLabelTexts();
        layoutComponents();
        if (Event.mode != 0) {
            counter++;
            ServiceInstallAction.state = counter;
        }
    }

    /**
     * Delegates to the main constructor, then loads the descriptor. Because setDescriptor casts,
     * the descriptor must be a DBLogServiceDescriptor.
     */
    public DBLogServicePanel(EventContext context, DBLogServiceDescriptor descriptor) {
        this(context);
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof DBLogServiceDescriptor;
    }

    /**
     * Only the first password field is read; checking it against the confirmation is left to
     * isCorrect.
     */
    public ServiceDescriptor getDescriptor() {
        return new DBLogServiceDescriptor(
                urlField.getText(),
                usernameField.getText(),
                new String(passwordField.getPassword()));
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // Any other descriptor type throws ClassCastException here; accepts is the matching type
        // test.
        DBLogServiceDescriptor d = (DBLogServiceDescriptor)descriptor;
        urlField.setText(d.getUrl());
        usernameField.setText(d.getUsername());
        passwordField.setText(d.getPassword());
        confirmField.setText(d.getPassword());
    }

    /**
     * The body is empty, so reset leaves every field as it is.
     */
    public void reset() {
    }

    public boolean isCorrect() {
        try {
            // Each check throws on failure, so a later check runs only if every earlier one
            // passed.
            ComponentVerifier.notEmpty(urlField, new StringResource(context, urlKey).toString());
            ComponentVerifier.notEmpty(usernameField, new StringResource(context, userKey).toString());
            // Arrays.equals compares the two char arrays by content, so two empty passwords count
            // as matching. On a mismatch, focus goes to the first password field.
            ComponentVerifier.isTrue(
                Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
                passwordField, new StringResource(context, mismatchKey).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, panelTitle, e.getMessage()).show();
            // getComponent returns the component passed to whichever check failed.
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return displayNames[2];
    }

    private void setLabelTexts() {
        urlLabel.setText(new StringResource(context, serviceTypeKey).toString());
        usernameLabel.setText(new StringResource(context, usernameKey).toString());
        passwordLabel.setText(new StringResource(context, passwordKey).toString());
        confirmLabel.setText(new StringResource(context, confirmKey).toString());
    }

    private void layoutComponents() {
        // The layout must be BorderLayout before the add calls below, which pass constraint
        // strings.
        setLayout(new BorderLayout());
        // The scroll pane keeps every field reachable when the panel is smaller than the form.
        this.add(new JScrollPane(createFieldsPanel()), displayNames[1]);
        this.add(createButtonPanel(), displayNames[0]);
    }

    private JPanel createFieldsPanel() {
        StandardPanel p = new StandardPanel();
        p.addTextField(urlLabel, urlField);
        p.addTextField(usernameLabel, usernameField);
        p.addTextField(passwordLabel, passwordField);
        p.addTextField(confirmLabel, confirmField);
        p.finish();
        // The border is applied after finish has laid out the rows.
        p.setBorder(UITools.createRecommendedBorder());
        return p;
    }

    private JPanel createButtonPanel() {
        JPanel p = UITools.createButtonsPanel(new JButton[] { testButton }, 2);
        // A 12-pixel top gap separates the button from the fields.
        p.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return p;
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets the extra XOR with 84; other lengths pass through
        // unchanged.
        if (chars.length == 1) {
            char first = chars[0];
            chars[0] = (char)(first ^ 84);
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decodeString(char[] chars) {
        for (int n = chars.length, i = 0; i < n; ++i) {
            int key;
            // Five keys cycle by position modulo 5: index 0 uses 64, index 4 uses 84, and index 5
            // starts again at 64.
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
