/*
 * A property panel that edits one password-typed property in a masked field shown under its label.
 * The constructor fills the field with the descriptor's default through clear and then lays out
 * the label and the field. getValue and setValue convert between the field's characters and a
 * String.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PasswordField;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPasswordField;

public final class PasswordPropertyEditor extends AbstractPropertyPanel
{

    //region Constants

    private static final int fieldColumns = 20;

    //endregion

    //region Members

    private final JPasswordField passwordField;

    //endregion

    //region Constructor

    public PasswordPropertyEditor(EventContext context, PropertyDescriptor propertyDescriptor)
    {
        super(context, propertyDescriptor);

        // Twenty columns sets the field's preferred width. Its final width comes from the
        // horizontal fill below.
        passwordField = new JPasswordField(fieldColumns);

        // Runs before layout, so the field already shows the default value when it first appears.
        clear();

        addLabel(label);
        // Row 1 of column 0 places the field under the label. Weight 1.0 with horizontal fill lets
        // it stretch, and the 5-pixel top inset separates it from the label.
        add(passwordField, new GBC()
            .setGridX(0).setGridY(1).setWeightX(1.0).setInsets(new Insets(5, 0, 0, 0)).setFill(GridBagConstraints.HORIZONTAL));
    }

    //endregion

    //region Value

    @Override
    public String getValue()
    {
        // getPassword returns a char array, which is turned into a String for the panel's
        // String-based value API.
        return new String(passwordField.getPassword());
    }

    @Override
    public void setValue(String newValue)
    {
        passwordField.setText(newValue);
    }

    //endregion

    //region AbstractPropertyPanel

    @Override
    public void clear()
    {
        // The descriptor's field type must be a PasswordField, or this cast throws
        // ClassCastException. The local variable shadows the Swing field, so the next line needs
        // this.passwordField.
        PasswordField passwordField = (PasswordField)propertyDescriptor.getFieldType();

        this.passwordField.setText(passwordField.getDefaultValue());
    }

    //endregion

}
