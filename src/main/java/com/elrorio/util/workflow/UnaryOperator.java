package com.elrorio.util.workflow;

/**
 * An operator of one operand.
 */
public interface UnaryOperator {

    /**
     * Operand and result are untyped; each operator chooses what it accepts.
     */
    Object apply(Object operand);
}
