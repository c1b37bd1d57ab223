package com.elrorio.util.functor;

/**
 * A function of one argument.
 */
public abstract class UnaryFunction<A, R> {

    public abstract R evaluate(A arg);

    /** The function that applies this one, then the given one to its result. */
    public <T> UnaryFunction<A, T> then(final UnaryFunction<? super R, ? extends T> next) {
        final UnaryFunction<A, R> first = this;
        return new UnaryFunction<A, T>() {
            public T evaluate(A arg) {
                // Neither function runs until evaluate is called; this one runs first and next
                // receives its result.
                return next.evaluate(first.evaluate(arg));
            }
        };
    }
}
