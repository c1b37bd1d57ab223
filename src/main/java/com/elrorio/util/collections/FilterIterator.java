/*
 * Wraps an iterator so that only the elements a predicate accepts come through, by looking one
 * element ahead. hasNext calls setNext, which pulls from the base until an element passes and
 * caches it in next with nextSet true. next hands out the cached element and clears nextSet.
 * remove forwards to the base and is allowed only directly after next, because a look-ahead moves
 * the base past the element that was returned.
 */
package com.elrorio.util.collections;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Wraps an Iterator and lets through only those elements for which the specified predicate evaluates to true.
 * remove() is delegated to the underlying base iterator.
 */
public class FilterIterator<T> implements Iterator<T> {
    private final Iterator<? extends T> base;
    private final UnaryPredicate<? super T> predicate;

    private T next;
    private boolean nextSet;
    private boolean canRemove;

    private static final String removeMessage = decodeString(toXorChars(""));

    /**
     * Return an Iterator that only lets through those objects within <code>base</code> for which the specified predicate
     * returns <code>true</code>.
     */
    public static <T> Iterator<T> adapt(Iterator<? extends T> base, UnaryPredicate<? super T> predicate) {
        return new FilterIterator<T>(base, predicate);
    }

    public static <T> Iterator<T> iterator(Collection<? extends T> base, UnaryPredicate<? super T> predicate) {
        return adapt(base.iterator(), predicate);
    }

    public static <T> Iterator<T> iterator(Enumeration<T> base, UnaryPredicate<? super T> predicate) {
        return adapt(EnumerationIterator.iterator(base), predicate);
    }

    public static <T> Iterator<T> iterator(T[] base, UnaryPredicate<? super T> predicate) {
        return adapt(ArrayIterator.iterator(base), predicate);
    }

    public FilterIterator(Iterator<? extends T> base, UnaryPredicate<? super T> predicate) {
        this.base = base;
        this.predicate = predicate;
    }

    public boolean hasNext() {
        // Repeated calls don't advance the base, because once an element is cached nextSet
        // short-circuits the search.
        return nextSet || setNext();
    }

    public T next() {
        if (hasNext()) {
            nextSet = false;
            canRemove = true;
            return getNext();
        } else {
            throw new NoSuchElementException();
        }
    }

    public void remove() {
        // Fails unless next was the last call; a hasNext that looked ahead has cleared canRemove,
        // since base.remove would then drop the wrong element.
        Assert.isValidState(canRemove, removeMessage);
        base.remove();
        canRemove = false;
    }

    private T getNext() {
        T rtn = next;
        // Clears the cached reference so the iterator no longer holds the element it has returned.
        next = null;
        return rtn;
    }

    private boolean setNext() {
        int flag = Algorithms.breakFlag;
        
        // Example: for base 1, 2, 3 and an is-even predicate, the loop reads 1 (rejected) and 2
        // (accepted), then stops and leaves 3 unread. If Algorithms.breakFlag was nonzero on
        // entry, the loop stops after one base element even when that element was rejected.
        while (base.hasNext() && !nextSet) {
            next = base.next();
            nextSet = predicate.evaluate(next);
            
            if (flag != 0) {
				break;
			}
        }

        canRemove = false;

        if (!nextSet) {
            next = null;
        }

        return nextSet;
    }

    private static char[] toXorChars(String s) {

		char[] cypherChars = s.toCharArray();
		
		if(cypherChars.length == 1)
			cypherChars[0] ^= 37;
		return cypherChars;
	}

	private static String decodeString(char[] s) {

		for(int i=0, max=s.length; i < max; i++)
			s[i] = (char)(s[i] ^ (i%5 ==0 ? 42 : i%5 == 1 ? 6 : i%5 == 2 ? 72 : i%5==3 ? 112 :37)); 

		return new String(s).intern();
	} 

    /**
     * A condition on the elements, written as {@link #accept(Object)}.
     */
    public abstract static class Filter extends UnaryPredicate<Object> {

        public abstract boolean accept(Object value);

        public boolean evaluate(Object value) {
            return accept(value);
        }
    }
}
