/*
 * Triple-value request whose third value is always the static DEFAULT_BYTES, so callers supply
 * only the first two. The string constructor encodes both strings with StringTools.encode, using
 * strings, before it delegates. Field order matters: strings is initialized in its declaration
 * before the static block, and the static block uses it to encode DEFAULT_TEXT into DEFAULT_BYTES.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

public final class DefaultCredentials extends TripleValueRequest {
	public DefaultCredentials(Session session, byte abyte0[], byte abyte1[]) {
		// Every instance passes the same static DEFAULT_BYTES reference as its third value.
		super(session, abyte0, abyte1, DEFAULT_BYTES);
	}

	public DefaultCredentials(Session session, String s, String s1) {
		// Both arguments are encoded the same way as DEFAULT_TEXT, through the shared strings
		// value.
		this(session, StringTools.encode(s, strings), StringTools.encode(s1, strings));
	}

	public static final String DEFAULT_TEXT;
	public static final byte DEFAULT_BYTES[];
	private static final String strings = xorDecode(toXorChars(""));
	private static char[] toXorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x5f;
		return ac;
	}

	// XOR-decodes an obfuscated string constant
	private static String xorDecode(char ac[]) {
		// Keys cycle by index modulo 5, and the output is interned.
		int l = ac.length;
		for (int i = 0; i < l; i++) {
			char c = ac[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 63;
					break;

				case 1:
					key = 34;
					break;

				case 2:
					key = 52;
					break;

				case 3:
					key = 74;
					break;

				default:
					key = 95;
					break;
			}
			ac[i] = (char)(c ^ key);
		}

		return (new String(ac)).intern();
	}

	static {
		DEFAULT_TEXT = xorDecode(toXorChars(""));
		DEFAULT_BYTES = StringTools.encode(DEFAULT_TEXT, strings);
	}
}
