/*
 * Property editor panel with a label above a single-line text field; the field's text is the
 * property's value, which getValue, setValue and clear read, set and empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JTextField;

/**
 * The editor of a property whose value is a line of text.
 */
public final class StringFieldEditor extends AbstractPropertyPanel {

    /**
     * Column count of the text field, which sets its preferred width.
     */
    private static final int fieldColumns = 20;

    private final JTextField textField = new JTextField(fieldColumns);

    public StringFieldEditor(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);
        addLabel(label);
        // Grid column 0, row 1, stretched horizontally with weight 1.0 and a 5-pixel gap above.
        add(textField, new GBC()
            .setGridX(0).setGridY(1).setWeightX(1.0).setInsets(new Insets(5, 0, 0, 0)).setFill(GridBagConstraints.HORIZONTAL));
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
        textField.setText("");
    }
}
