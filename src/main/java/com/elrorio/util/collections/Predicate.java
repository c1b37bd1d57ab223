package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryPredicate;

/**
 * A condition on objects, written as {@link #accepts(Object)}.
 */
public abstract class Predicate extends UnaryPredicate<Object> {

    public abstract boolean accepts(Object o);

    /**
     * Bridges to the functor form, so a Predicate can be combined with and, or and not.
     */
    public boolean evaluate(Object o) {
        return accepts(o);
    }
}
