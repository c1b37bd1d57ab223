package com.elrorio.util.functor.adapters;

import com.elrorio.util.functor.BinaryPredicate;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Adapts a BinaryPredicate to a UnaryPredicate by binding its first argument to a fixed value.
 */
public class BoundFirstUnaryPredicate<F, S> extends UnaryPredicate<S> {
    private final BinaryPredicate<? super F, ? super S> base;
    private final F first;

    public BoundFirstUnaryPredicate(BinaryPredicate<? super F, ? super S> base, F first) {
        this.base = base;
        this.first = first;
    }

    @Override
    public boolean evaluate(S second) {
        // The bound value always goes first: with Equal, binding x tests x.equals(arg).
        return base.evaluate(first, second);
    }
}
