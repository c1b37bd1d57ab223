package com.elrorio.util.workflow;

/**
 * An operator of two operands.
 */
public interface BinaryOperator {

    /**
     * The number operators return Boolean.FALSE rather than throwing when an operand is not a
     * number.
     */
    Object apply(Object left, Object right);
}
