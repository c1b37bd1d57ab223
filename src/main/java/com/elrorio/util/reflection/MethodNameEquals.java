/*
 * Predicate that accepts a Method whose entire name matches a regular expression compiled once.
 * The reflection helpers use it for name lookups and combine it with other predicates.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class MethodNameEquals extends UnaryPredicate<Method> {

	private final Pattern regex;
	private static final String TO_STRING_PREFIX = decode(toChars(""));

	public MethodNameEquals(String regex) {
		// A malformed pattern fails here with PatternSyntaxException.
		this.regex = Pattern.compile(regex);
	}

	public boolean evaluate(Method method) {
		// The whole name must match, e.g. "get.*" accepts "getName" but not "forget".
		return regex.matcher(method.getName()).matches();
	}
	
	@Override
	public String toString() {
		return TO_STRING_PREFIX +regex+ "'}";
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Changes only a one-character string. Other lengths are returned unchanged.
			chars[0] ^= 7;
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String decode(char[] chars) {
		// The key for each character is picked by i % 5 from a fixed set of five.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 8;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 78;
					break;
				case 3:
					key = 20;
					break;
				default:
					key = 7;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
