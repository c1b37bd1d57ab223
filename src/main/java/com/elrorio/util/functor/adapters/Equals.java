/*
 * Tests an argument against one fixed value, so a null value matches only null.
 */
package com.elrorio.util.functor.adapters;

import com.elrorio.util.functor.UnaryPredicate;

/**
 * Whether an object equals a given one.
 */
public class Equals extends UnaryPredicate<Object> {
    private final Object value;

    public Equals(Object value) {
        this.value = value;
    }

    @Override
    public boolean evaluate(Object arg) {
        // The fixed value's equals decides the result, not the argument's.
        return value == null ? arg == null : value.equals(arg);
    }
}
