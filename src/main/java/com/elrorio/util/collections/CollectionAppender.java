/*
 * Turns a Collection into a procedure: each evaluate adds its argument, so passing it to
 * Algorithms.forEach gathers the visited elements, which getCollection then returns.
 */
package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryProcedure;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class CollectionAppender<T> extends UnaryProcedure<T> {
    private final Collection<T> collection;

    public static <T> CollectionAppender<T> listAppender() {
        return new CollectionAppender<T>(new LinkedList<T>());
    }

    /**
     * An insertion-ordered set, so a repeated value is kept once, at its first position.
     */
    public static <T> CollectionAppender<T> setAppender() {
        return new CollectionAppender<T>(new LinkedHashSet<T>());
    }

    public CollectionAppender(Collection<T> collection) {
        this.collection = collection;
    }

    public void evaluate(T value) {
        collection.add(value);
    }

    public Collection<T> getCollection() {
        return collection;
    }
}
