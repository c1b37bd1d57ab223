package com.elrorio.util.functor.adapters;

import com.elrorio.util.functor.BinaryPredicate;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Adapts a BinaryPredicate to a UnaryPredicate by binding its second argument to a fixed value.
 */
public class BoundSecondUnaryPredicate<F, S> extends UnaryPredicate<F> {

    private final BinaryPredicate<? super F, ? super S> base;
    private final S second;

    public BoundSecondUnaryPredicate(BinaryPredicate<? super F, ? super S> base, S second) {
        this.base = base;
        this.second = second;
    }

    @Override
    public boolean evaluate(F first) {
        return base.evaluate(first, second);
    }
}
