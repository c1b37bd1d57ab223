/*
 * Command holding one argument string that is checked by Assert.isValidString. Its parameter text
 * is labels[1] followed by the argument, and accept passes it to StringCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringCommand2 extends Command {

	public StringCommand2(Session session, String argument) {
		super(session);
		Assert.isValidString(argument);
		this.argument = argument;
	}

	public String getArgument() {
		return argument;
	}

	@Override
	public String getName() {
		return labels[0];
	}

	@Override
	public String getParametersString() {
		return labels[1] + argument;
	}

	@Override
	protected void accept(EventHandler handler) {
		((StringCommandHandler) handler).onStringCommand(this);
	}

	private static String decodeString(char[] data) {
		int dataLen = data.length;
		char[] chars = data;
		for (int index = 0; dataLen > index; ++index) {
			// Indexes 1 and 4 share key 0x65, so the default case covers only index 3; for
			// example, index 8 gives 8 mod 5 = 3 and uses 0x39.
			chars[index] = (char) (chars[index] ^ switch(index % 5) {
				case 0:
					yield 0x3B;
				case 2:
					yield 0x7C;
				case 1, 4:
					yield 0x65;
				default:
					yield 0x39;
			});
		}
		return new String(chars).intern();
	}

	/**
	 * Only one-char inputs are changed, by XOR with 0x65.
	 */
	private static char[] decodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length != 1) {
			return chars;
		}
		chars[0] ^= 0x65;
		return chars;
	}

	private final String argument;

	private static final String[] labels = {
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};
}
