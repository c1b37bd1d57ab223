/*
 * Property editor panel for a directory-valued field: a text field holds the path, and a button
 * opens a directory-only file chooser that writes the chosen path into that field. Callers get and
 * set the value as the text field's contents, and clearing restores the default declared by the
 * property's DirectoryField type. Button text, mnemonic and chooser title are localized string
 * resources looked up through the panel's context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.awt.GridBagConstraints;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class DirectoryFieldPanel extends AbstractPropertyPanel {

    private static final String buttonKey = decodeString(encodeChars(""));

    private static final String mnemonicKey = decodeString(encodeChars(""));

    private static final String dialogTitleKey = decodeString(encodeChars(""));

    private static final int columns = 20;

    /**
     * Holds the panel's only value: getValue, setValue, clear and the chooser action all read or
     * write this field.
     */
    private final JTextField textField = new JTextField(columns);


    public DirectoryFieldPanel(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);
        boolean flowFlag = AbstractEventHandlerBase.flowFlag;

        // Runs before layout so the field starts with the property's default value, and it
        // requires the property's field type to be a DirectoryField.
        clear();

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(this.context, dialogTitleKey).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Only the first character of the resolved mnemonic resource is used, so an empty resource
        // string would make charAt(0) throw.
        Action action = new FileChooserAction(
            new StringResource(this.context, buttonKey).toString(),
            new StringResource(this.context, mnemonicKey).toString().charAt(0),
            chooser,
            textField);
        JButton button = new JButton(action);

        addLabel(label);

        // On row 1 the text field takes all extra horizontal space (weightx 1.0, horizontal fill),
        // while the button in column 1 keeps its preferred size with a 5-pixel gap.
        add(textField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0D).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).
            setAnchor(GridBagConstraints.WEST));
        add(button, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
        if (Event.flowCounter != 0) {
            AbstractEventHandlerBase.flowFlag = !flowFlag;
        }
    }


    @Override
    public String getValue() {
        return textField.getText();
    }

    @Override
    public void setValue(String value) {
        textField.setText(value);
    }

    @Override
    public void clear() {
        // The cast assumes the descriptor's field type is a DirectoryField, and any other type
        // throws ClassCastException here.
        DirectoryField directoryField = (DirectoryField)propertyDescriptor.getFieldType();
        textField.setText(directoryField.getDefaultValue());
    }


    private static char[] encodeChars(String encoded) {
        char[] buffer = encoded.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 45;
        }
        return buffer;
    }

    // XOR-decodes an encoded string constant
    private static String decodeString(final char[] buffer) {
        for (int i = 0, I = buffer.length; i < I; ++i) {
            final char[] b = buffer;
            final int offset = i;
            b[offset] ^= i % 5 == 0 ? 67 : i % 5 == 1 ? 4 : i % 5 == 2 ? 64 : i % 5 == 3 ? 117 : 45;
        }
        return new String(buffer).intern();
    }


}
