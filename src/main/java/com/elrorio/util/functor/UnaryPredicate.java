package com.elrorio.util.functor;

/**
 * A condition on one argument.
 */
public abstract class UnaryPredicate<T> {

    public abstract boolean evaluate(T arg);

    /** The condition that holds where both this one and the given one hold. */
    public UnaryPredicate<T> and(final UnaryPredicate<? super T> other) {
        final UnaryPredicate<T> first = this;
        return new UnaryPredicate<T>() {
            public boolean evaluate(T arg) {
                // Short-circuits: the other condition is not evaluated when this one is false.
                return first.evaluate(arg) && other.evaluate(arg);
            }
        };
    }

    /** The condition that holds where this one or the given one holds. */
    public UnaryPredicate<T> or(final UnaryPredicate<? super T> other) {
        final UnaryPredicate<T> first = this;
        return new UnaryPredicate<T>() {
            public boolean evaluate(T arg) {
                // Short-circuits: the other condition is not evaluated when this one holds.
                return first.evaluate(arg) || other.evaluate(arg);
            }
        };
    }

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
