/*
 * Walks an array front to back with a cursor that starts one slot before the first element;
 * hasNext compares the cursor with the last index and next pre-increments it, so no copy of the
 * array is made and remove always throws.
 */
package com.elrorio.util.collections;

import com.elrorio.util.event.Event;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator<T> implements Iterator<T> {
    private final T[] data;
    private int index;

    /**
     * Exception text for remove, built once when the class loads by the two helpers below.
     */
    private static final String removeMessage = decodeString(toXorChars(""));

    public static <T> Iterator<T> iterator(T[] data) {
        return new ArrayIterator<T>(data);
    }

    public ArrayIterator(T[] data) {
        this.data = data;
        // Starting at -1 lets the pre-increment in next return slot 0 first; for an empty array
        // hasNext is false at once.
        this.index = -1;
    }

    public boolean hasNext() {
        return index < data.length - 1;
    }

    public T next() {
        int flag = Algorithms.breakFlag;
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T t = data[++index];
        if (Event.eventFlag != 0) {
            Algorithms.breakFlag = flag + 1;
        }
        return t;
    }

    public void remove() {
        throw new UnsupportedOperationException(removeMessage);
    }

	private static char[] toXorChars(String s) {

		char[] cypherChars = s.toCharArray();
		
		if(cypherChars.length == 1)
			cypherChars[0] ^= 28;
		return cypherChars;
	}

	private static String decodeString(char[] s) {

		for(int i=0, max=s.length; i < max; i++)
			s[i] = (char)(s[i] ^ (i%5 ==0 ? 11 : i%5 == 1 ? 36 : i%5 == 2 ? 79 : i%5==3 ? 29 :28)); 

		return new String(s).intern();
	} 

}
