/*
 * Edits a boolean property as a pair of mutually exclusive radio buttons whose labels come from
 * string resources looked up through the event context. The constructor builds the buttons and
 * selects the field type's default through clear(), then lays out the label on the first row above
 * the two buttons. getValue and setValue translate between the selection and the strings "true"
 * and "false".
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public final class BooleanPropertyPanel extends AbstractPropertyPanel {
    private final JRadioButton trueButton;
    private final JRadioButton falseButton;
    private int rowIndex;
    private static final String trueLabelKey = decodeString(encodeChars(""));
    private static final String falseLabelKey = decodeString(encodeChars(""));

    //- Init -//

    public BooleanPropertyPanel(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);
        boolean b = AbstractEventHandlerBase.flowFlag;
        // Both labels are looked up through StringResource against the inherited context, so their
        // text depends on the context's resources.
        trueButton = new JRadioButton(new StringResource(this.context, trueLabelKey).toString());
        falseButton = new JRadioButton(new StringResource(this.context, falseLabelKey).toString());
        // The ButtonGroup lets at most one of the two buttons be selected, which keeps getValue's
        // either-or reading consistent.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(trueButton);
        buttonGroup.add(falseButton);
        // Called before layout so the panel first shows the field type's default; it relies on
        // propertyDescriptor already being set by the superclass constructor.
        clear();
        // The label spans both button columns and takes all extra width (weightX 1.0), so the
        // buttons sit left-aligned beneath it.
        add(label,            new GBC().setGridX(0).setGridY(0).setGridWidth(2).setAnchor(GridBagConstraints.WEST).setInsets(0, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeightX(1.0));
        rowIndex++;
        add(trueButton,       new GBC().setGridX(0).setGridY(1).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
        add(falseButton,      new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
        if (b) {
            Event.counter++;
        }
    }

    //- Extended com.elrorio.inet.mft.management.client.gui.AbstractPropertyPanel -//

    @Override
    public String getValue() {
        // Reports "true" only while the true button is selected; any other state reads as "false".
        return (trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE).toString();
    }

    @Override
    public void setValue(String value) {
        // Boolean.valueOf treats only a case-insensitive "true" as true, so "TRUE" selects the
        // true button, while "yes", "" or null select the false button.
        Boolean b = Boolean.valueOf(value);
        trueButton.setSelected(b.booleanValue());
        falseButton.setSelected(!b.booleanValue());
    }

    @Override
    public void clear() {
        // The cast requires the descriptor's field type to be a BooleanField; any other type
        // throws ClassCastException here and in the constructor.
        BooleanField booleanField = (BooleanField)propertyDescriptor.getFieldType();
        trueButton.setSelected(booleanField.getDefaultValue());
        falseButton.setSelected(!booleanField.getDefaultValue());
    }

    //- Extended javax.swing.JComponent -//

    @Override
    public void setEnabled(boolean enabled) {
        // Only the two buttons change state; the label is left as it is.
        trueButton.setEnabled(enabled);
        falseButton.setEnabled(enabled);
    }

    /**
     * A one-character string is XORed with a fixed constant; every other length passes through
     * unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 68;
        return chars;
    }

    /**
     * Each character is XORed in place with one of five constants picked by its index modulo 5,
     * and the result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (((int) (i % 5) == 0) ? 4 : (((int) (i % 5) == 1) ? 97 : (((int) (i % 5) == 2) ? 94 : (((int) (i % 5) == 3) ? 98 : 68)))));
        }
        return new String(chars).intern();
    }
}
