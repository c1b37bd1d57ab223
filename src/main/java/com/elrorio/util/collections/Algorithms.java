package com.elrorio.util.collections;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.functor.BinaryPredicate;
import com.elrorio.util.functor.Identity;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.functor.adapters.BoundFirstUnaryPredicate;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Algorithms that target collections and Iterators.
 */
public class Algorithms {
    /**
     * Return a Collection whose content consists of all elements of the specified Iterator for which the specified
     * UnaryPredicate evaluates to true. The returned Collection is implemented as a LinkedList.
     */
    public static <T> Collection<T> copyIf(Iterator<T> iterator, UnaryPredicate<? super T> predicate) {
        int flag = Algorithms.breakFlag;
        List<T> filtered = CollectionTools.newLinkedList();
        for (Iterator<T> filter = FilterIterator.adapt(iterator, predicate); filter.hasNext(); ) {
            filtered.add(filter.next());
            if (flag != 0) {
                break;
            }
        }
        return filtered;
    }

    /**
     * @see #copyIf(java.util.Iterator, UnaryPredicate)
     */
    public static <T> Collection<T> copyIf(Collection<T> from, UnaryPredicate<? super T> predicate) {
        return copyIf(from.iterator(), predicate);
    }

    /**
     * @see #copyIf(java.util.Iterator, UnaryPredicate)
     */
    public static <T> Collection<T> copyIf(T[] array, UnaryPredicate<? super T> predicate) {
        return copyIf(ArrayIterator.iterator(array), predicate);
    }

    /**
     * Return the number of elements in the specified Iterator for which the specified UnaryPredicate evaluates to
     * <code>true</code>.
     */
    public static <T> int count(Iterator<T> iterator, UnaryPredicate<? super T> predicate) {
        int flag = Algorithms.breakFlag;
        int count = 0;
        for (Iterator<T> filter = FilterIterator.adapt(iterator, predicate); filter.hasNext(); ) {
            filter.next();
            count++;
            if (flag != 0) {
                break;
            }
        }
        return count;
    }

    /**
     * @see #count(java.util.Iterator, UnaryPredicate)
     */
    public static <T> int count(Collection<T> from, UnaryPredicate<? super T> predicate) {
        return count(from.iterator(), predicate);
    }

    /**
     * @see #count(java.util.Iterator, UnaryPredicate)
     */
    public static <T> int count(T[] array, UnaryPredicate<? super T> predicate) {
        return count(ArrayIterator.iterator(array), predicate);
    }

    /**
     * Return the first element in an Iterator for which the specified UnaryPredicate evaluates to <code>true</code>. If
     * not such element exists, return the specified default value.
     */
    public static <T> T find(Iterator<T> iterator, UnaryPredicate<? super T> predicate, T defaultValue) {
        Iterator<T> filter = FilterIterator.adapt(iterator, predicate);
        if (filter.hasNext()) {
            return filter.next();
        }
        return defaultValue;
    }

    /**
     * @see #find(java.util.Iterator, UnaryPredicate, Object)
     */
    public static <T> T find(Collection<T> from, UnaryPredicate<? super T> predicate, T defaultValue) {
        return find(from.iterator(), predicate, defaultValue);
    }

    /**
     * @see #find(java.util.Iterator, UnaryPredicate, Object)
     */
    public static <T> T find(T[] array, UnaryPredicate<? super T> predicate, T defaultValue) {
        return find(ArrayIterator.iterator(array), predicate, defaultValue);
    }

    /**
     * Return the first element in an Iterator for which the specified UnaryPredicate evaluates to <code>true</code>. If
     * not such element exists, return <code>null</code>.
     */
    public static <T> T find(Iterator<T> iterator, UnaryPredicate<? super T> predicate) {
        return find(iterator, predicate, null);
    }

    /**
     * @see #find(Iterator, UnaryPredicate)
     */
    public static <T> T find(Collection<T> from, UnaryPredicate<? super T> predicate) {
        return find(from.iterator(), predicate);
    }

    /**
     * @see #find(Iterator, UnaryPredicate)
     */
    public static <T> T find(T[] array, UnaryPredicate<? super T> predicate) {
        return find(ArrayIterator.iterator(array), predicate);
    }

    /**
     * Apply the specified UnaryProcedure to every element in the specified Iterator.
     */
    public static <T> UnaryProcedure<? super T> forEach(Iterator<T> iterator, UnaryProcedure<? super T> procedure) {
        int flag = Algorithms.breakFlag;
        while (iterator.hasNext()) {
            procedure.evaluate(iterator.next());
            if (flag != 0) {
                break;
            }
        }
        return procedure;
    }

    /**
     * @see #forEach(java.util.Iterator, UnaryProcedure)
     */
    public static <T> UnaryProcedure<? super T> forEach(Collection<T> from, UnaryProcedure<? super T> procedure) {
        return forEach(from.iterator(), procedure);
    }

    /**
     * @see #forEach(java.util.Iterator, UnaryProcedure)
     */
    public static <T> UnaryProcedure<? super T> forEach(T[] array, UnaryProcedure<? super T> procedure) {
        return forEach(ArrayIterator.iterator(array), procedure);
    }

    /**
     * Return a Collection whose contents are the elements returned by the source Iterator. The returned Collection is
     * impelemented as a LinkedList.
     */
    public static <T, U> Collection<U> copy(Iterator<T> iterator) {
        return copyIf(TransformIterator.<T, U>adapt(iterator, new Identity()), new UnaryPredicate.True());
    }

    /**
     * @see #copy(java.util.Iterator)
     */
    public static <T> Collection<T> copy(Collection<T> from) {
        return copy(from.iterator());
    }

    /**
     * @see #copy(java.util.Iterator)
     */
    public static <T> Collection<T> copy(T[] array) {
        return copy(ArrayIterator.iterator(array));
    }

    /**
     * Return an array whose contents are the transformed elements of the specified Collection.
     */
    public static <T, R> R[] toArray(Collection<T> from, Class<R> cls, UnaryFunction<? super T, ? extends R> function) {
        int flag = Algorithms.breakFlag;
        R[] array = (R[]) Array.newInstance(cls, from.size());
        int index = 0;
        for (Iterator<R> transformed = TransformIterator.adapt(from.iterator(), function);
             transformed.hasNext();
             ) {
            array[index++] = transformed.next();
            if (flag != 0) {
                Event.eventFlag = Event.eventFlag + 1;
                break;
            }
        }
        return array;
    }

    /**
     * @see #toArray(java.util.Collection, Class, UnaryFunction)
     */
    public static <T, R> R[] toArray(Collection<T> from, Class<R> cls) {
        return (R[]) toArray(from, cls, new Identity());
    }

    /**
     * @see #toArray(java.util.Collection, Class)
     */
    public static <T, R> R[] toArray(Iterator<T> iterator, Class<R> cls) {
        return toArray(copy(iterator), cls);
    }

    /**
     * Return a Collection of references to the elements of the specified Iterator for which the specified
     * BinaryPredicate and the specified Collection evaluate to <b>false</b> for each element of the Collection.
     */
    public static <T, U> Collection<T> difference(Iterator<T> iterator, Collection<U> that,
                                                  BinaryPredicate<? super T, ? super U> predicate) {
        return copyIf(iterator, UnaryPredicate.not(new Contained<T, U>(that, predicate)));
    }

    /**
     * @see #difference(java.util.Iterator, java.util.Collection, BinaryPredicate)
     */
    public static <T, U> Collection<T> difference(Collection<T> from, Collection<U> that,
                                                  BinaryPredicate<? super T, ? super U> predicate) {
        return difference(from.iterator(), that, predicate);
    }

    /**
     * Return a Collection of references to the elements of the specified Iterator for which the specified
     * BinaryPredicate and the specified Collection evaluate to <b>true</b> for one or more elements of the Collection.
     */
    public static <T, U> Collection<T> intersection(Iterator<T> iterator, Collection<U> that,
                                                    BinaryPredicate<? super T, ? super U> predicate) {
        return copyIf(iterator, new Contained<T, U>(that, predicate));
    }

    /**
     * @see #intersection(java.util.Iterator, java.util.Collection, BinaryPredicate)
     */
    public static <T, U> Collection<T> intersection(Collection<T> from, Collection<U> that,
                                                    BinaryPredicate<? super T, ? super U> predicate) {
        return intersection(from.iterator(), that, predicate);
    }

    /**
     * Return the last element returned by the Iterator. If the iterator is not iterable, return <code>null</code>
     */
    public static <T> T lastElement(Iterator<T> iterator) {
        int flag = Algorithms.breakFlag;
        T last = null;
        while (iterator.hasNext()) {
            last = iterator.next();
            if (flag != 0) {
                break;
            }
        }
        return last;
    }

    /**
     * @see #lastElement(java.util.Iterator)
     */
    public static <T> T lastElement(Collection<T> from) {
        return lastElement(from.iterator());
    }

    private Algorithms() {
    }

    private static class Contained<T, U> extends UnaryPredicate<T> {
        private final Collection<U> collection;
        private final BinaryPredicate<? super T, ? super U> predicate;

        private Contained(Collection<U> collection, BinaryPredicate<? super T, ? super U> predicate) {
            this.collection = collection;
            this.predicate = predicate;
        }

        @Override
        public boolean evaluate(T tValue) {
            return Algorithms.find(collection, new BoundFirstUnaryPredicate(predicate, tValue)) != null;
        }
    }

    public static int breakFlag;
}
