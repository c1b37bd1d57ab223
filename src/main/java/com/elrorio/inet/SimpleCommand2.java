/*
 * Command with no parameters whose name is built at class load; accept hands it to
 * SimpleCommandHandler.onHelp.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

public final class SimpleCommand2 extends Command {

	public SimpleCommand2(Session session) {
		super(session);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getParametersString() {
		// Empty because the command carries no arguments.
		return "";
	}

	@Override
	protected void accept(EventHandler handler) {
		((SimpleCommandHandler) handler).onHelp(this);
	}

	/**
	 * Only one-char inputs are changed, by XOR with 0x52, the same key decodeString uses at index
	 * 4.
	 */
	private static char[] decodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length != 1) {
			return chars;
		}
		chars[0] ^= 0x52;
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5 and interns the result.
	 */
	private static String decodeString(char[] data) {
		int dataLen = data.length;
		char[] chars = data;
		for (int index = 0; dataLen > index; ++index) {
			chars[index] = (char) (chars[index] ^ switch(index % 5) {
				case 0:
					yield 0x36;
				case 1:
					yield 0x51;
				case 2:
					yield 0x62;
				case 3:
					yield 0x1C;
				default:
					yield 0x52;
			});
		}
		return new String(chars).intern();
	}

	private static final String name = decodeString(decodeChars(""));
}
