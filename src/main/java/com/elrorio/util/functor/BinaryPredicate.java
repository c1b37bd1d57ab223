package com.elrorio.util.functor;

/**
 * A condition on two arguments.
 */
public abstract class BinaryPredicate<F, S> {

    /**
     * Implementations decide how nulls are treated; Equal takes two nulls as equal.
     */
    public abstract boolean evaluate(F first, S second);
}
