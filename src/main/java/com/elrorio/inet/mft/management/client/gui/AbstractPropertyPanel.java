/*
 * Provides the base for a Swing panel that edits a single property described by a
 * PropertyDescriptor. The constructor derives a display name by rewriting the descriptor's
 * property name with a regular-expression replacement, and uses a marked label when the property
 * is required. Subclasses supply getValue, setValue and clear. verify uses getValue to reject an
 * empty value on a required property, and reports it through ComponentVerifier with a localized
 * message that names the property.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;

import javax.swing.JLabel;

public abstract class AbstractPropertyPanel
        extends StandardPanel {

    protected final EventContext context;
    protected final PropertyDescriptor propertyDescriptor;
    protected final boolean required;
    protected final String propertyName;
    protected final JLabel label;

    protected AbstractPropertyPanel(EventContext context, PropertyDescriptor propertyDescriptor) {
        super();
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(propertyDescriptor);
        this.propertyDescriptor = propertyDescriptor;
        // The raw name goes through replaceAll with the decoded pattern and replacement. Both the
        // label text and getName start from this result, so it must be computed before the label
        // is built.
        propertyName = this.propertyDescriptor.getPropertyName()
                .replaceAll(nameSeparatorPattern, replacement);
        required = this.propertyDescriptor.isRequired();
        // A MarkedLabel is chosen only for required properties, so the visual mark matches the
        // emptiness check that verify applies.
        label = required ? new MarkedLabel(propertyName) : new JLabel(propertyName);
    }

    @Override
    public String getName() {
        // Removes every space from the display name, so "Max Retries" yields "MaxRetries".
        return propertyName.replaceAll(" ", "");
    }

    public abstract String getValue();

    public abstract void setValue(String value);

    public void verify()
            throws VerificationException {
        // Focus is requested before the check, so the panel already holds focus when a failed
        // check throws VerificationException to the caller.
        requestFocus();
        if (required) {
            // For a required property getValue must not return null, because length() is called on
            // it. An empty string fails the check, and the exception message is the localized text
            // formatted with propertyName.
            ComponentVerifier.isTrue(getValue().length() > 0, this, new StringResource(context,
                    requiredMessageKey).toString(propertyName));
        }
    }

    public abstract void clear();

    public void setEnabled(boolean enabled) {
    }

    // Single-character constants get an extra XOR before the positional decoding.
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        // toCharArray returns a fresh array, so the in-place XOR here and in decodeString never
        // alters the string literal passed in.
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    // Restores a string constant stored in XOR-masked form.
    private static String decodeString(char[] chars) {
        // Each character is XORed with a key chosen by its index modulo 5, so indices 0, 5 and 10
        // share a key. For example, index 7 gives 7 % 5 = 2 and key 112. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * These run in the static initializer; static methods declared above can be called there
     * regardless of source order.
     */
    private static final String requiredMessageKey = decodeString(encodeChars(
            ""));
    private static final String nameSeparatorPattern = decodeString(encodeChars(""
    ));
    private static final String replacement = decodeString(encodeChars(
            ""));

	public static int instanceCount = 0;
}
