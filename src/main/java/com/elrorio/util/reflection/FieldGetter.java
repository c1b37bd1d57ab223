/*
 * Reads a field's value by reflection. It finds the first field in the target's class hierarchy
 * that matches a predicate, makes it accessible and returns its value cast to the caller's type.
 * The string overload turns a name pattern into a FieldNameEquals. FieldGetter wraps the same
 * lookup in a reusable function whose failures surface as IllegalArgumentException.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

public class FieldGetter <T> extends UnaryFunction<Object, T> {
	
	private final UnaryPredicate<? super Field> predicate;
	private static final String TO_STRING_PREFIX = decode(toChars(""));
	
	public static <T> T get(Object obj, UnaryPredicate<? super Field> predicate) throws ReflectionException {
		try {
			// When obj is a Class, that class is searched and passed as the target, so only static
			// fields read correctly that way.
			Field field = FieldFinder.find((obj instanceof Class) ? (Class)obj : obj.getClass(), predicate);
			// Needed for private or otherwise inaccessible fields. Without it Field.get throws
			// IllegalAccessException.
			field.setAccessible(true);
			// The cast is unchecked, so a wrong T shows up as ClassCastException at the caller.
			return (T)field.get(obj);
		}
		catch(Exception e) {
			// Any Exception, including a null obj or no matching field (find returns null),
			// becomes ReflectionException.
			throw new ReflectionException(e);
		}
	}
	
	public static <T> T get(Object obj, String fieldName) throws ReflectionException {
		// The name is a regular expression that must match the whole field name, so "a.*" picks
		// the first field starting with a.
		return get(obj, new FieldNameEquals(fieldName));
	}
	
	public FieldGetter(UnaryPredicate<? super Field> predicate) {
		Assert.notNull(predicate);
		this.predicate = predicate;
	}
		
	public T evaluate(Object obj) {
		try {
			return get(obj, predicate);
		}
		catch(Exception e) {
			// Wraps the ReflectionException so that evaluate declares no checked exception.
			throw new IllegalArgumentException(e);   
		}
	}
	
	@Override
	public String toString() {
		return TO_STRING_PREFIX +predicate+ '}';
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// Changes only a one-character string, using a fixed mask. Other lengths return unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x1e;
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String decode(char[] chars) {
		// Each character is combined with a key chosen by i % 5, cycling through five keys.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 59;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 30;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
