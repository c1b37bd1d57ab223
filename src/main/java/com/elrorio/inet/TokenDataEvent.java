/*
 * Channel request packet that also carries a required token byte array. getParametersString
 * appends a hex dump of the token to the superclass's parameters, covering
 * dumpLength(token.length) bytes from offset 0. accept dispatches to TokenDataEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class TokenDataEvent extends ChannelRequestPacket {
	public TokenDataEvent(Session session, byte abyte0[], long l, long l1, long l2, byte abyte1[]) {
		super(session, abyte0, l, l1, l2);
		Assert.notNull(abyte1);
		token = abyte1;
	}

	/**
	 * Returns the stored array itself, since the constructor keeps the caller's array.
	 */
	public byte[] getToken() {
		return token;
	}

	@Override
	public String getParametersString() {
		// A new HexFormat is made on each call, and the dump always starts at offset 0.
		return super.getParametersString() + strings + (new HexFormat()).format(token, 0, dumpLength(token.length));
	}

	@Override
	protected void accept(EventHandler eventhandler) {
		((TokenDataEventHandler)eventhandler).handle(this);
	}

	private final byte token[];
	private static final String strings = xorDecode(toXorChars(""));
	/**
	 * A one-character input is first XORed with 0x24.
	 */
	private static char[] toXorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x24;
		return ac;
	}
	// XOR-decodes an obfuscated string constant
	private static String xorDecode(char ac[]) {
		// Keys cycle by index modulo 5, and the result is interned.
		int l = ac.length;
		for (int i = 0; i < l; i++) {
			char c = ac[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 101;
					break;

				case 1:
					key = 56;
					break;

				case 2:
					key = 29;
					break;

				case 3:
					key = 65;
					break;

				default:
					key = 36;
					break;
			}
			ac[i] = (char)(c ^ key);
		}

		return (new String(ac)).intern();
	}
}
