/*
 * Pairs one ObjectProperty with a label showing its name and a ValueEditorPanel set to its type.
 * An ExpressionPropertiesPanel adds the pair to its grid as one line through addTo and later reads
 * the name and the edited value back from the row.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.reflection.ObjectProperty;

import javax.swing.JLabel;

final class PropertyRow
{

    //region Members

    private final JLabel label;
    private final ValueEditorPanel editor;
    final ExpressionPropertiesPanel owner;

    //endregion

    //region Constructor

    public PropertyRow(ExpressionPropertiesPanel owner, ObjectProperty property)
    {
        this.owner = owner;
        label = new JLabel(property.getName());

        editor = new ValueEditorPanel();
        // Setting the value type tells the editor what kind of value the property expects.
        editor.setValueType(property.getPropertyType());
    }

    //endregion

    //region Public Members

    public String getName()
    {
        // The name is read back from the label text, so it is the property name as it was at
        // construction.
        return label.getText();
    }

    public Object getValue()
    {
        return editor.getValue();
    }

    public void addTo(GridBagPanel panelLayout)
    {
        // The label and the editor go into the grid as one line, label first.
        panelLayout.addLine(label, editor);
    }

    //endregion

}
