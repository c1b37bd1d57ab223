/*
 * Presents an Enumeration as an Iterator by forwarding hasNext and next to hasMoreElements and
 * nextElement; remove always throws UnsupportedOperationException.
 */
package com.elrorio.util.collections;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Iterator that wraps an Enumeration. Remove is not implemented.
 */
public class EnumerationIterator<T> implements Iterator<T> {
    private final Enumeration<T> base;

    /**
     * Exception text for remove, built once at class load by passing a string through toXorChars
     * and then decodeString.
     */
    private static final String removeMessage = decodeString(toXorChars(""));

    public static <T> Iterator<T> iterator(Enumeration<T> base) {
        return new EnumerationIterator<T>(base);
    }

    public EnumerationIterator(Enumeration<T> base) {
        this.base = base;
    }

    public boolean hasNext() {
        return base.hasMoreElements();
    }

    public T next() {
        return base.nextElement();
    }

    public void remove() {
        throw new UnsupportedOperationException(removeMessage);
    }

	private static char[] toXorChars(String s) {

		char[] cypherChars = s.toCharArray();
		
		if(cypherChars.length == 1)
			cypherChars[0] ^= 89;
		return cypherChars;
	}

	private static String decodeString(char[] s) {

		// Each character is XORed with a key chosen by its position modulo five, and the resulting
		// string is interned.
		for(int i=0, max=s.length; i < max; i++)
			s[i] = (char)(s[i] ^ (i%5 ==0 ? 84 : i%5 == 1 ? 55 : i%5 == 2 ? 45 : i%5==3 ? 26 :89)); 

		return new String(s).intern();
	} 

}
