/*
 * Predicate that accepts a Method whose declared return type is exactly a given Class. toString
 * shows that type after a decoded prefix.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

public class MethodReturnEquals extends UnaryPredicate<Method> {

	private final Class returnType;
	private static final String TO_STRING_PREFIX = decode(toChars(""));
	
	public MethodReturnEquals(Class returnType) {
		this.returnType = returnType;
	}
	
	public boolean evaluate(Method method) {
		// The match is exact, not by assignability: a method returning String fails against
		// Object.class, void methods need void.class, and a null returnType matches nothing.
		return method.getReturnType().equals(returnType);
	}
	
	@Override
	public String toString() {
		return TO_STRING_PREFIX +returnType+ '}';
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Changes only a one-character string. Other lengths pass through.
			chars[0] ^= 0x41;
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String decode(char[] chars) {
		// The key for each position is chosen by i % 5 from five values.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 76;
					break;
				case 1:
					key = 59;
					break;
				case 2:
					key = 73;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 65;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
