/*
 * Finds a Field by testing a class's declared fields against a predicate, walking up the
 * superclass chain until one matches. The static find does the search directly, and an instance
 * holds a predicate so the same search can be applied as a function. A miss anywhere in the chain
 * yields null rather than an exception. toString places a prefix, built once at class load by
 * toChars and decode, before the predicate.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

public class FieldFinder extends UnaryFunction<Class, Field> {

	private final UnaryPredicate<? super Field> predicate;
	private static final String TO_STRING_PREFIX = decode(toChars(""));
	
	public static Field find(Class clazz, UnaryPredicate<? super Field> predicate) {
		if (clazz == null) return null;
		// Declared fields include private ones but not inherited ones, which is why the recursion
		// below is needed.
		Field field = Algorithms.find(clazz.getDeclaredFields(), predicate); 
		// The recursion ends when getSuperclass returns null, for example above Object or for an
		// interface.
		return field != null ? field : find(clazz.getSuperclass(), predicate);
	}

	public FieldFinder(UnaryPredicate<? super Field> predicate) {
		Assert.notNull(predicate);
		this.predicate = predicate;
	}

	public Field evaluate(Class clazz) {
		return find(clazz, predicate);
	}
	
	@Override
	public String toString() {
		return TO_STRING_PREFIX +predicate+ '}';
	}

	/**
	 * Changes only a one-character string, using a fixed mask. Empty or longer input passes
	 * through unchanged.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5b;
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String decode(char[] chars) {
		// Each character is combined with one of five keys picked by i % 5, so the key cycle
		// repeats every five positions.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 44;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 66;
					break;
				default:
					key = 91;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
