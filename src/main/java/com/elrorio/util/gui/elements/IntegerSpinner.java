/*
 * A JSpinner over Long values that wraps around at its bounds. Stepping past the maximum returns
 * to the minimum and stepping below the minimum returns to the maximum. It offers int and long
 * accessors over the Long model value, and shows the number with a plain integer pattern.
 */
package com.elrorio.util.gui.elements;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class IntegerSpinner extends JSpinner {
    private static final int DEFAULT_STEP = 1;

    public IntegerSpinner(long min, long max) {
        // Starts at min with a step of 1.
        this(min, max, DEFAULT_STEP);
    }

    public IntegerSpinner(long min, long max, long step) {
        // The start value is min. SpinnerNumberModel throws IllegalArgumentException unless min <=
        // value <= max.
        super(new IntegerSpinner.RolloverNumberModel(new Long(min), new Long(min), new Long(max), new Long(step)));

        // The "0" pattern shows whole numbers without grouping separators.
        NumberEditor editor = new NumberEditor(this, "0");
        setEditor(editor);
    }

    public IntegerSpinner(long min, long max, long step, long init) {
        // init must lie within min and max, or SpinnerNumberModel throws IllegalArgumentException.
        super(new IntegerSpinner.RolloverNumberModel(new Long(init), new Long(min), new Long(max), new Long(step)));

        NumberEditor editor = new NumberEditor(this, "0");
        setEditor(editor);
    }

    public int getIntValue() {
        // Narrows the Long with intValue, so values outside the int range are truncated.
        return ((Long)getValue()).intValue();
    }

    public void setIntValue(int value) {
        setValue(new Long(value));
    }

    public long getLongValue() {
        return ((Long)getValue()).longValue();
    }

    public void setLongValue(long value) {
        setValue(new Long(value));
    }

    public void setColumns(int count) {
        // Assumes the editor is still the NumberEditor set in the constructor; another editor type
        // makes the cast fail.
        NumberEditor editor = (NumberEditor) getEditor();
        editor.getTextField().setColumns(count);
    }


    public static boolean active = false;

    /**
     * A number model that goes on from the maximum to the minimum and back.
     */
    static class RolloverNumberModel extends SpinnerNumberModel {

        RolloverNumberModel(Number value, Comparable minimum, Comparable maximum, Number stepSize) {
            super(value, minimum, maximum, stepSize);
        }

        @Override
        public Object getNextValue() {
            // SpinnerNumberModel returns null when a step would leave the bounds, and that null is
            // replaced by the opposite bound. With min 0, max 9 and step 3, next from 8 (11) gives
            // 0, not 2.
            Object next = super.getNextValue();
            return next != null ? next : getMinimum();
        }

        @Override
        public Object getPreviousValue() {
            Object previous = super.getPreviousValue();
            return previous != null ? previous : getMaximum();
        }
    }
}
