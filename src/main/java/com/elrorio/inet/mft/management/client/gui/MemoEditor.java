/*
 * A property editor that shows a multi-line text area under its label, for properties whose field
 * type is MemoField. The text area holds the value: getValue and setValue read and write its text
 * directly, and clear resets it to the MemoField default.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class MemoEditor extends AbstractPropertyPanel {

//==================================================================================================
// CONSTANTS

    private static final int memoRows    = 6;
    /**
     * Together with memoRows, sets the area's preferred size of six rows by 25 columns; the scroll
     * pane handles longer text.
     */
    private static final int memoColumns = 25;

//==================================================================================================
// FIELDS

    private final JTextArea memoArea = new JTextArea(memoRows, memoColumns);

//==================================================================================================
// CONSTRUCTORS

    public MemoEditor(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);
        // Relies on propertyDescriptor already being set by the super constructor, so that the
        // area starts out holding the field type's default before it is laid out.
        clear();
        addLabel(label);
        // Placed in grid row 1, below the label, with a horizontal weight of 1.0 and a 5-pixel top
        // inset that separates it from the label.
        add(new JScrollPane(memoArea), new GBC()
            .setGridX(0).setGridY(1).setWeightX(1.0).setInsets(new Insets(5, 0, 0, 0)).setFill(2));
    }

//==================================================================================================
// IMPLEMENTATION METHODS

    @Override
    public String getValue() {
        return memoArea.getText();
    }

    @Override
    public void setValue(String s) {
        memoArea.setText(s);
    }

    @Override
    public void clear() {
        // Throws ClassCastException if the descriptor's field type is not a MemoField.
        MemoField memoType = (MemoField)propertyDescriptor.getFieldType();
        memoArea.setText(memoType.getDefaultValue());
    }
}
