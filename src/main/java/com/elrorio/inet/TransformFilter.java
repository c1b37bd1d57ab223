/*
 * Base for named byte transforms that take a mode, MODE_ENCRYPT (1) or MODE_DECRYPT (2). The mode
 * starts at 0, which isConfigured reports as unconfigured, and checkConfigured throws
 * IllegalStateException in that state. Subclasses implement process for a whole array and
 * processRange for a slice.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public abstract class TransformFilter {

	protected TransformFilter(String s) {
		Assert.notNull(s);
		name = s;
	}

	public void setMode(int i) {
		boolean flag = counter != 0;
		// Any value other than 1 or 2, including 0, fails the assertion, with the bad value
		// appended to strings[0].
		Assert.isTrue(i == 1 || i == 2, strings[0] + i);
		mode = i;
		if (flag)
			Event.counter++;
	}

	public boolean isConfigured() {
		return mode != 0;
	}

	public abstract byte[] process(byte abyte0[]) throws TransformException;

	public String getName() {
		return name;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Protected for subclasses; it throws IllegalStateException with strings[1] while the mode is
	 * still 0.
	 */
	protected void checkConfigured() {
		if (!isConfigured())
			throw new IllegalStateException(strings[1]);
		else
			return;
	}

	public abstract byte[] processRange(byte abyte0[], int i, int j);

	private static final String strings[];

	static {
		String s[] = new String[2];
		s[0] = xorDecode(toXorChars(""));
		s[1] = xorDecode(toXorChars(""));
		strings = s;
	}
	public static final int MODE_ENCRYPT = 1;
	public static final int MODE_DECRYPT = 2;
	private final String name;
	private int mode;
	public static int counter = 0;

	/**
	 * A one-character input is first XORed with 0x20.
	 */
	private static char[] toXorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x20;
		return ac;
	}
	// XOR-decodes an obfuscated string constant
	private static String xorDecode(char ac[]) {
		// The key depends on index modulo 5, and the decoded string is interned.
		int l = ac.length;
		for (int i = 0; i < l; i++) {
			char c = ac[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 108;
					break;

				case 1:
					key = 115;
					break;

				case 2:
					key = 96;
					break;

				case 3:
					key = 94;
					break;

				default:
					key = 32;
					break;
			}
			ac[i] = (char)(c ^ key);
		}

		return (new String(ac)).intern();
	}
}
