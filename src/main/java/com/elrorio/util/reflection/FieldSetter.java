/*
 * Writes a field by reflection. It finds the first field matching a predicate in the target's
 * class hierarchy, makes it accessible, assigns the value and returns the target. FieldSetter
 * binds one predicate and one value into a function, so the same assignment can be applied to many
 * objects. Failures become ReflectionException from the static methods and
 * IllegalArgumentException from evaluate.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

public class FieldSetter extends UnaryFunction<Object, Object> {
	
	private final UnaryPredicate<? super Field> predicate;
	private final Object value;
	/**
	 * Two decoded fragments: toString puts the first before the predicate and the second before
	 * the value.
	 */
	private static final String[] STRINGS = {decode(toChars("")),
			decode(toChars(""))};
	
	public static Object set(Object obj, UnaryPredicate<? super Field> predicate, Object value) throws ReflectionException {
		try {
			// A Class target selects that class's hierarchy and only suits static fields. A null
			// obj or no matching field throws, and the catch below handles it.
			Field field = FieldFinder.find((obj instanceof Class) ? (Class)obj : obj.getClass(), predicate);
			field.setAccessible(true);
			// Field.set checks the value against the field type, unboxing where needed. A mismatch
			// throws IllegalArgumentException, which becomes ReflectionException.
			field.set(obj, value);
			// Returning the target lets callers chain further work on the same object.
			return obj;
		}
		catch(Exception e) {
			throw new ReflectionException(e);
		}
	}

	public static Object set(Object obj, String fieldName, Object value) throws ReflectionException {
		// The name is a whole-name regular expression, not a literal.
		return set(obj, new FieldNameEquals(fieldName), value);
	}
	
	public FieldSetter(UnaryPredicate<? super Field> predicate, Object value) {
		Assert.notNull(predicate);
		this.predicate = predicate;
		// The value may be null and is reused for every object passed to evaluate.
		this.value = value;
	}

	public Object evaluate(Object obj) {
		try {
			return set(obj, predicate, value);
		}
		catch(Exception e) {
			throw new IllegalArgumentException(e);   
		}
	}
	
	@Override
	public String toString() {
		return STRINGS[0] +predicate+ STRINGS[1] +value+ '}';
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Changes only a one-character string with a fixed mask.
			chars[0] ^= 0x75;
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String decode(char[] chars) {
		// Every character is combined with the key at i % 5, a repeating cycle of five keys.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 24;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 93;
					break;
				case 3:
					key = 92;
					break;
				default:
					key = 117;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
