package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * Whether two numbers are the left greater than the right. An operand that is not a number is read
 * from its text; false when an operand is missing or not a number.
 */
public final class NumberGreaterOperator implements BinaryOperator {

    public Object apply(Object left, Object right) {
        Double l = NumberOperands.toNumber(left);
        Double r = NumberOperands.toNumber(right);
        if (l == null || r == null) {
            return Boolean.FALSE;
        }
        // Double.compareTo puts NaN above every number, so "NaN" against 5 gives true, unlike > on
        // plain doubles.
        int c = l.compareTo(r);
        return Boolean.valueOf(c > 0);
    }

    @Override
    public String toString() {
        return ">";
    }
}
