/*
 * Command with no parameters and a fixed name, dispatched to StatusHandler.onSimpleRequest. Its
 * parameter string is always empty.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

public final class SimpleRequestEvent extends Command {
	/**
	 * Decoded once when the class loads and shared by every instance.
	 */
	private static final String NAME = xorDecode(toXorChars(""));

	public SimpleRequestEvent(Session session) {
		super(session);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getParametersString() {
		return "";
	}

	/**
	 * The handler is cast to StatusHandler, so any other handler type throws ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((StatusHandler)handler).onSimpleRequest(this);
	}

	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x79;
		}
		return chars;
	}

	// Reverses the XOR masking of a string constant.
	private static String xorDecode(char[] chars) {
		// Key per index modulo 5 is 64, 127, 88, 77, 121. For example, index 8 uses 77. The result
		// is interned.
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 64;
				break;
			case 1:
				key = 127;
				break;
			case 2:
				key = 88;
				break;
			case 3:
				key = 77;
				break;
			default:
				key = 121;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
