/*
 * Predicate that accepts a Field whose entire name matches a regular expression compiled once at
 * construction. toString shows the pattern after a prefix decoded at class load.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class FieldNameEquals extends UnaryPredicate<Field> {

	private final Pattern regex;
	private static final String TO_STRING_PREFIX = decode(toChars(""));
	
	public FieldNameEquals(String regex) {
		// An invalid pattern throws PatternSyntaxException here, not on each test.
		this.regex = Pattern.compile(regex);
	}
	
	public boolean evaluate(Field field) {
		// matches() needs the whole name to match, e.g. pattern "id" accepts "id" but not
		// "userId".
		return regex.matcher(field.getName()).matches();
	}
	
	@Override
	public String toString() {
		return TO_STRING_PREFIX +regex+ '}';
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// Changes only a one-character string. Other lengths are returned as they are.
		if (chars.length == 1) {
			chars[0] ^= 0x73;
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String decode(char[] chars) {
		// The key for each character is picked by i % 5 from five values.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 47;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 107;
					break;
				case 3:
					key = 54;
					break;
				default:
					key = 115;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
