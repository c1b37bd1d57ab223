/*
 * Form panel with a password field and a confirmation field, plus a note built from the given name
 * and description. The constructor creates the widgets, then fills the labels and the note, then
 * adds the two rows to the content panel. isCorrect compares the two entries and, on a mismatch,
 * shows a notice and moves focus back. getPassword hands out the first field's content.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public final class PasswordPanel extends FormPanel
{
    public PasswordPanel(EventContext context, String name, String description)
    {
        super(context, new StandardPanel());

        // The context is checked after it has already been passed to the superclass constructor.
        Assert.notNull(context);

        eventContext = context;

        nameLabel = new MarkedLabel();
        passwordField = new JPasswordField(PASSWORD_COLUMNS);
        confirmLabel = new MarkedLabel();
        confirmField = new JPasswordField(PASSWORD_COLUMNS);

        this.name = name;
        this.description = description;

        // Both calls read the fields assigned above, so they must stay after those assignments.
        initialize();
        buildLayout();
    }

    public char[] getPassword()
    {
        // JPasswordField returns a new array on each call, so a caller may clear it without
        // affecting the field.
        return passwordField.getPassword();
    }

    public boolean isCorrect()
    {
        try
        {
            // Two empty fields compare equal and pass; on a mismatch isTrue throws, naming
            // passwordField as the component to refocus.
            ComponentVerifier.isTrue(Arrays.equals(getPassword(), confirmField.getPassword()), passwordField, mismatchMessage);

            return true;
        }
        catch (VerificationException ve)
        {
            new Notification(eventContext, errorTitle, ve.getMessage()).show();

            // Focus returns to the component named in the exception, here passwordField.
            ve.getComponent().requestFocus();

            return false;
        }
    }

    public String getDescription()
    {
        return description;
    }

    public String toString()
    {
        return name;
    }

    private void initialize()
    {
        nameLabel.setText(new StringResource(eventContext, nameLabelText).toString());

        confirmLabel.setText(new StringResource(eventContext, confirmLabelText).toString());

        notePanel.addContentLabel(name, description);
    }

    private void buildLayout()
    {
        // The cast fails unless the inherited contentPanel is a StandardPanel.
        StandardPanel panel = (StandardPanel) this.contentPanel;

        panel.addTextField(nameLabel, passwordField);
        panel.addTextField(confirmLabel, confirmField);

        // Called once, after both rows are added.
        panel.finish();
    }

    private static char[] toCharBuffer(String s)
    {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1)
        {
            buffer[0] ^= 0x17;
        }
        return buffer;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeChars(char[] array)
    {
        for (int i = 0, l = array.length; i < l; i++)
        {
            char k;
            switch (i % 5)
            {
            case 0:
                k = 0x29;
                break;
            case 1:
                k = 0x2b;
                break;
            case 2:
                k = 0x59;
                break;
            case 3:
                k = 0x49;
                break;
            default:
                k = 0x17;
                break;
            }
            array[i] ^= k;
        }
        return String.valueOf(array).intern();
    }

    private final EventContext eventContext;

    private final JLabel nameLabel;

    private final JPasswordField passwordField;

    private final JLabel confirmLabel;

    private final JPasswordField confirmField;

    private final String name;

    private final String description;

    /**
     * Width in columns of both password fields.
     */
    protected static final int PASSWORD_COLUMNS = 15;

    protected static final String nameLabelText = decodeChars(toCharBuffer(""));

    protected static final String confirmLabelText = decodeChars(toCharBuffer(""));

    protected static final String errorTitle = decodeChars(toCharBuffer(""));

    protected static final String mismatchMessage = decodeChars(toCharBuffer(""));
}
