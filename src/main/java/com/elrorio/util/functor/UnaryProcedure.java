package com.elrorio.util.functor;

/**
 * An action on one argument.
 */
public abstract class UnaryProcedure<T> {

    /**
     * Used only for its effect on the argument.
     */
    public abstract void evaluate(T arg);
}
