/*
 * Applies a function to each element of a base iterator lazily, at the moment next is called.
 * hasNext and remove go straight to the base, so the transformed sequence has the same length as
 * the base and a removal deletes the matching base element.
 */
package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryFunction;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class TransformIterator<A, R> implements Iterator<R> {
    private final Iterator<? extends A> base;
    private final UnaryFunction<? super A, ? extends R> function;

    public static <A, R> Iterator<R> adapt(Iterator<? extends A> base,
                                           UnaryFunction<? super A, ? extends R> function) {
        return new TransformIterator<A, R>(base, function);
    }

    public static <A, R> Iterator<R> iterator(Collection<? extends A> base,
                                              UnaryFunction<? super A, ? extends R> function) {
        return adapt(base.iterator(), function);
    }

    public static <A, R> Iterator<R> iterator(Enumeration<A> base,
                                              UnaryFunction<? super A, ? extends R> function) {
        return adapt(EnumerationIterator.iterator(base), function);
    }

    /**
     * Array input goes through ArrayIterator, whose remove always throws.
     */
    public static <A, R> Iterator<R> iterator(A[] base, UnaryFunction<? super A, ? extends R> function) {
        return adapt(ArrayIterator.iterator(base), function);
    }

    public TransformIterator(Iterator<? extends A> base, UnaryFunction<? super A, ? extends R> function) {
        this.base = base;
        this.function = function;
    }

    public boolean hasNext() {
        return base.hasNext();
    }

    public R next() {
        // The function runs on every call to next and its result is not cached, so a function with
        // side effects fires once for each element retrieved.
        return function.evaluate(base.next());
    }

    public void remove() {
        base.remove();
    }
}
