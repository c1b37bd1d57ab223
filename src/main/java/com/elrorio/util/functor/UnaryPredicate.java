package com.elrorio.util.functor;

/**
 * A condition on one argument.
 */
public abstract class UnaryPredicate<T> {

    public abstract boolean evaluate(T arg);

    /** The condition that holds where the given one does not. */
    public static <T> UnaryPredicate<T> not(final UnaryPredicate<T> predicate) {
        return new UnaryPredicate<T>() {
            public boolean evaluate(T arg) {
                return !predicate.evaluate(arg);
            }
        };
    }

    /** The condition that always holds. */
    public static class True<T> extends UnaryPredicate<T> {
        public boolean evaluate(T arg) {
            return true;
        }
    }
}
