/*
 * Command holding one string value that must pass Assert.isValidString. It is dispatched to
 * PathHandler.onFileEvent. Its parameter string is strings[0] followed by the value, and its name
 * is strings[1].
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class FileEvent extends Command {
	public static final String emptyPrefix = "";
	public static final String emptySuffix = "";
	private final String value;
	private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	public FileEvent(Session session, String value) {
		super(session);
		// The check runs before the field is set, so a rejected value never reaches an instance.
		Assert.isValidString(value);
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public String getName() {
		return strings[1];
	}

	@Override
	public String getParametersString() {
		return strings[0] + this.value;
	}

	/**
	 * The handler is cast to PathHandler, so any other handler type throws ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((PathHandler)handler).onFileEvent(this);
	}

	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x39;
		}
		return chars;
	}

	// Reverses the XOR masking of a string constant.
	private static String xorDecode(char[] chars) {
		// Key per index modulo 5 is 8, 102, 61, 78, 57. For example, index 2 uses 61. The result
		// is interned.
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 8;
				break;
			case 1:
				key = 102;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 78;
				break;
			default:
				key = 57;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
