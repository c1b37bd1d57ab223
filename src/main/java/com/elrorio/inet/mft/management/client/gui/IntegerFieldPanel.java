/*
 * Edits an integer property with a spinner whose minimum, maximum, step and default come from the
 * descriptor's IntegerField, exchanging values with callers as decimal strings.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.IntegerField;

public final class IntegerFieldPanel extends AbstractPropertyPanel {
    
    private final IntegerSpinner spinner;

    public IntegerFieldPanel(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);

        // A field type other than IntegerField throws ClassCastException.
        IntegerField field = (IntegerField) this.propertyDescriptor.getFieldType();
        spinner = new IntegerSpinner(field.getMinValue(), field.getMaxValue(), field.getStepValue(), field.getDefaultValue());
        // Starts the spinner at the field's default value.
        clear();

        addLabel(label);
        // The spinner sits in row 1 under the label. Anchor 17 is GridBagConstraints.WEST.
        add(spinner, new GBC().setGridX(0).setGridY(1).setWeightX(1d).setInsets(5, 0, 0, 0).setAnchor(17));
    }

    @Override
    public String getValue() {
        return Integer.toString(spinner.getIntValue());
    }

    @Override
    public void setValue(String value) {
        // Integer.parseInt throws NumberFormatException for non-numeric text; "12" sets 12.
        spinner.setIntValue(Integer.parseInt(value));
    }

    @Override
    public void clear() {
        IntegerField field = (IntegerField) this.propertyDescriptor.getFieldType();
        spinner.setIntValue(field.getDefaultValue());
    }
} // class
