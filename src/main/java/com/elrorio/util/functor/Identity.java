package com.elrorio.util.functor;

/**
 * The function that returns its argument.
 */
public class Identity<T> extends UnaryFunction<T, T> {

    /**
     * Returns the same reference. RegexValueReplacer.make starts its chain from here.
     */
    public T evaluate(T arg) {
        return arg;
    }
}
