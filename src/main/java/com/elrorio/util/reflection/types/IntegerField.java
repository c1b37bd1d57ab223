/*
 * Field type for a whole-number property that holds an inclusive range, a default inside it and a
 * positive step. The constructor checks these, and the getters only read them.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

/**
 * A property whose value is a whole number within bounds, edited in steps.
 */
public final class IntegerField implements FieldType {

    private final int defaultValue;
    private final int minValue;
    private final int maxValue;
    private final int stepValue;

    /** A number from 0 up, in steps of 1. */
    public IntegerField(int defaultValue) {
        // A negative default fails the bounds check below, since the minimum here is 0.
        this(defaultValue, 0, Integer.MAX_VALUE, 1);
    }

    public IntegerField(int defaultValue, int minValue, int maxValue, int stepValue) {
        // Both bounds are inclusive: e.g. (5, 0, 10, 2) passes while (11, 0, 10, 1) fails, and a
        // minimum above the maximum always fails.
        Assert.isTrue(minValue <= defaultValue && defaultValue <= maxValue, "default out of bounds");
        Assert.greater(stepValue, 0L, "step");
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepValue = stepValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getStepValue() {
        return stepValue;
    }
}
