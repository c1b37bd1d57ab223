/*
 * Describes the statistics service; its one behaviour is toString, which returns an interned
 * description built once at class load by XOR-ing each character with a mask that repeats every
 * five positions.
 */
package com.elrorio.inet.mft.management.descriptors;

public class StatisticsServiceDescriptor implements ServiceDescriptor {

	private static final String description = unmaskToString(toMaskedChars(""));

	@Override
	public String toString() {
		return description;
	}

	/**
	 * A one-character input gets 95 here and 103 at index 0 later, a net XOR of 56.
	 */
	private static char[] toMaskedChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 95;
		}
		return chars;
	}

	private static String unmaskToString(char[] chars) {
		for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
			chars[i] ^= getMaskQ(i);
		}

		return new String(chars).intern();
	}

	private static int getMaskQ(int i) {
		switch (i % 5) {
			case 0:
				return 103;
			case 1:
				return 108;
			case 2:
				return 16;
			case 3:
				return 17;
			default:
				return 95;
		}
	}
}
