package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

public final class ConstantExpression implements Expression {

    /**
     * Constant expression is: constant value.
     */
    private Object value;

    /**
     * Creates constant expression by given value.
     *
     * @param value value (null not allowed)
     */
    public ConstantExpression(Object value) {
        setValue(value);
    }

    /**
     * Creates empty constant expression.
     */
    public ConstantExpression() {
        this(new Object());
    }

    /**
     * Returns expression value.
     *
     * @return expression value
     */
    public Object getValue() {
        return value;
    }

    /**
     * Sets expression value.
     *
     * @param value expression value
     */
    public void setValue(Object value) {
        Assert.notNull(value);
        this.value = value;
    }

    /**
     * Returns expression value.
     *
     * @param context context data
     *
     * @return expression value
     */
    public Object compute(Context context) {
        return value;
    }

    /**
     * Returns expression as text.
     *
     * @return expression as text
     */
    @Override
    public String toString() {
        return value.toString();
    }

}
