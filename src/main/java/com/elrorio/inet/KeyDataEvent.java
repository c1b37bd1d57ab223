/*
 * Command carrying three byte arrays, named modulus, exponent and digest, for
 * MessageHandler.onKeyData. The arrays are stored and returned without copying. getExponent reads
 * the exponent bytes as a big-endian two's-complement BigInteger. getParametersString prints the
 * sequence number and then the three arrays in hex.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

public final class KeyDataEvent extends CommandBase {
	private final byte[] modulusBytes;
	private final byte[] exponentBytes;
	private final byte[] digestBytes;
	private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	public KeyDataEvent(Session session, byte[] modulusBytes, byte[] exponentBytes, byte[] digestBytes) {
		super(session);
		Assert.notNull(modulusBytes);
		this.modulusBytes = modulusBytes;
		Assert.notNull(exponentBytes);
		this.exponentBytes = exponentBytes;
		Assert.notNull(digestBytes);
		this.digestBytes = digestBytes;
	}

	public byte[] getModulusBytes() {
		return this.modulusBytes;
	}

	public byte[] getExponentBytes() {
		return this.exponentBytes;
	}

	/**
	 * A leading byte of 0x80 or more gives a negative value unless a zero byte comes first. For
	 * example, {0x01, 0x00, 0x01} gives 65537 and {0xFF} gives -1.
	 */
	public BigInteger getExponent() {
		return new BigInteger(this.exponentBytes);
	}

	public byte[] getDigestBytes() {
		return this.digestBytes;
	}

	@Override
	public String getName() {
		return strings[4];
	}

	@Override
	public String getParametersString() {
		// Order is modulus, exponent, digest, with strings[1], strings[3] and strings[2] written
		// before each.
		return strings[0] + this.sequenceNumber + strings[1] + HexFormat.formatData(this.modulusBytes) + strings[3] + HexFormat.formatData(this.exponentBytes) + strings[2]
				+ HexFormat.formatData(this.digestBytes);
	}

	/**
	 * The handler is cast to MessageHandler, so any other handler type throws ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((MessageHandler)handler).onKeyData(this);
	}

	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x12;
		}
		return chars;
	}

	// Reverses the XOR masking of a string constant.
	private static String xorDecode(char[] chars) {
		// Key per index modulo 5 is 95, 101, 82, 104, 18. The result is interned.
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 95;
				break;
			case 1:
				key = 101;
				break;
			case 2:
				key = 82;
				break;
			case 3:
				key = 104;
				break;
			default:
				key = 18;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
