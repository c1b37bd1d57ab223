/*
 * Property editor for a file-valued property: a text field holds the path, and a browse button's
 * FileChooserAction opens a JFileChooser and writes into that field. getValue and setValue read
 * and write the field's raw text. clear resets it to the default held by the property's FileField
 * type. The button caption, mnemonic and dialog title come from encoded constants passed as keys
 * to StringResource, which resolves them against the context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class FileFieldEditor extends AbstractPropertyPanel {

    private static final String chooserTitle;
    private static final String browseButtonText;
    private static final String browseMnemonic = decodeString(encodeChars(""));
    private static final int fieldColumns = 20;
    private final JTextField pathField = new JTextField(20);

    public FileFieldEditor(final EventContext context, final PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);
        // This runs after super returns, so pathField has already been created by its field
        // initializer; it fills in the property's default path.
        this.clear();
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(this.context, FileFieldEditor.chooserTitle).toString());
        // Mode 0 is JFileChooser.FILES_ONLY, so only files can be chosen, not directories.
        fileChooser.setFileSelectionMode(0);
        // The mnemonic is the first character of the resolved mnemonic resource string.
        final JButton browseButton = new JButton(new FileChooserAction(new StringResource(this.context, FileFieldEditor.browseButtonText).toString(), new StringResource(this.context, FileFieldEditor.browseMnemonic).toString().charAt(0), fileChooser, this.pathField));
        this.addLabel(this.label);
        this.add(this.pathField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setFill(2).setAnchor(17));
        this.add(browseButton, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(17));
    }

    @Override
    public String getValue() {
        return this.pathField.getText();
    }

    @Override
    public void setValue(final String value) {
        this.pathField.setText(value);
    }

    @Override
    public void clear() {
        // The cast assumes the descriptor's field type is a FileField; any other type throws
        // ClassCastException here, including during construction.
        final FileField field = (FileField) this.propertyDescriptor.getFieldType();
        this.pathField.setText(field.getDefaultValue());
    }

    // First step of decoding an encoded string constant.
    private static char[] encodeChars(final String s) {
        // Only a one-character string gets this extra XOR with 0x21; strings of any other length
        // go to decodeString unchanged.
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    // Second step: XORs the characters with a repeating five-value key.
    private static String decodeString(final char[] chars) {
        // Index i uses key position i % 5, so index 7 uses the third key, 86; XOR undoes itself,
        // so applying the same key twice restores the character.
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    static {
        // Static initializers run in source order, so browseMnemonic, set at its declaration, is
        // already decoded before this block assigns the other two constants.
        browseButtonText = decodeString(encodeChars(""));
        chooserTitle = decodeString(encodeChars(""));
    }
}
