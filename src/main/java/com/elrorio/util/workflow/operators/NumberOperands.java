package com.elrorio.util.workflow.operators;

/**
 * Reads the operands of the number operators.
 */
final class NumberOperands {

    private NumberOperands() {
    }

    /** The operand as a number; null when it is missing or not a number. */
    static Double toNumber(Object operand) {
        if (operand instanceof Number) {
            return Double.valueOf(((Number) operand).doubleValue());
        }
        if (operand == null) {
            return null;
        }
        try {
            // Text is trimmed first, so " 42 " reads as 42; Double.valueOf also accepts forms such
            // as "1e3" and "NaN".
            return Double.valueOf(operand.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
