/*
 * Converts an AddressSpec to text and back. format writes the optional version, the optional
 * address bytes with a separator between each, and the port, with literal pieces around them.
 * parse splits text into at least four fields: field 1 is the version, field 2 a four-part address
 * and field 3 the port. An empty version or address field falls back to the default passed in, and
 * a missing result fails Assert.notNull.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class TokenFormat {
	private static final String fieldSeparator = "";
	private static final String valueSeparator = "";
	private static final int defaultLength = 4;
	private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	public static String format(AddressSpec spec, boolean includeVersion, boolean includeAddress) {
		byte[] address = spec.getAddress();
		int port = spec.getPort();
		StringBuffer buffer = new StringBuffer();
		buffer.append("");
		if (includeVersion) {
			buffer.append(spec.getVersion());
		}

		buffer.append("");
		if (includeAddress) {
			int i = 0;

			while(i < address.length) {
				if (i > 0) {
					buffer.append("");
				}

				// Masking with 255 prints each byte unsigned, so byte -64 is written as 192.
				buffer.append(address[i] & 255);
				++i;
			}
		}

		buffer.append("");
		buffer.append(port);
		buffer.append("");
		return buffer.toString();
	}

	public static AddressSpec parse(String text, ProtocolVersion defaultVersion, byte[] defaultAddress) {
		String[] fields = StringTools.split(text, "", true);
		Assert.greaterOrEqual((long)fields.length, 4L, strings[1]);
		// Field 0 is not read, and an empty field 1 means defaultVersion is used.
		ProtocolVersion version = fields[1].length() > 0 ? ProtocolVersion.fromCode(fields[1]) : defaultVersion;
		Assert.notNull(version);
		byte[] address;
		if (fields[2].length() > 0) {
			address = new byte[4];
			String[] parts = StringTools.split(fields[2], "", false);
			// Exactly four parts are required, one per byte of the address.
			Assert.areEqual((long)parts.length, 4L, strings[0]);

			int i = 0;
			while(i < address.length) {
				// parseInt accepts numbers outside 0..255 and the byte cast wraps them, so 256 is
				// stored as 0 and 200 as -56.
				address[i] = (byte)Integer.parseInt(parts[i]);
				++i;
			}
		} else {
			// The default array is used as is, without a copy.
			address = defaultAddress;
		}

		Assert.notNull(address);
		// A non-numeric port makes Integer.parseInt throw NumberFormatException.
		return new AddressSpec(address, Integer.parseInt(fields[3]), version);
	}

	private TokenFormat() {
	}

	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x50;
		}
		return chars;
	}

	// Reverses the XOR masking of a string constant.
	private static String xorDecode(char[] chars) {
		// Key per index modulo 5 is 54, 34, 76, 118, 80. The result is interned.
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 54;
				break;
			case 1:
				key = 34;
				break;
			case 2:
				key = 76;
				break;
			case 3:
				key = 118;
				break;
			default:
				key = 80;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
