/*
 * Predicate that accepts a Method whose parameter types equal a given array exactly, in order.
 * toString lists the types after a decoded prefix.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Arrays;

public class MethodParametersEqual extends UnaryPredicate<Method> {

	private final Class[] parameterTypes;
	private static final String TO_STRING_PREFIX = decode(toChars(""));
	
	public MethodParametersEqual(Class ... parameterTypes) {
		// Calling with no arguments stores an empty array, which matches only methods with no
		// parameters.
		this.parameterTypes = parameterTypes;
	}
	
	public boolean evaluate(Method method) {
		// Each position must hold the same Class: a subtype does not match, and int.class does not
		// match Integer.class. A null array matches no method.
		return Arrays.equals(method.getParameterTypes(), parameterTypes);
	}
	
	@Override
	public String toString() {
		return TO_STRING_PREFIX +Arrays.asList(parameterTypes)+ '}';
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Changes only a one-character string, using a fixed mask.
			chars[0] ^= 0x19;
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String decode(char[] chars) {
		// Each character is combined with the key at i % 5.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 120;
					break;
				case 1:
					key = 76;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 68;
					break;
				default:
					key = 25;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
