/*
 * A command with a fixed name and no parameters; when dispatched, accept passes it to the
 * handler's onRestart, so it only works with handlers that are RestartHandler instances.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

public final class PingMessage extends Command {
	private final static String NAME = decodeString(toXorChars(""));

	public PingMessage(Session session) {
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

	@Override
	protected void accept(EventHandler handler) {
		((RestartHandler) handler).onRestart(this);
	}
	private static char[] toXorChars(final String s) {
		final char[] chars = s.toCharArray ();
		if (chars.length == 1) chars[0] ^= 'I';
		return chars;
	}

	/**
	 * Applies a five-key XOR cycle chosen by character position and interns the result, so NAME is
	 * one shared instance.
	 */
	private static String decodeString(final char[] chars) {
		char[] _chars = chars;
		for (int i = 0, length = _chars.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					_chars[i] = (char) (_chars[i] ^ '^');
					break;
				case 1:
					_chars[i] = (char) (_chars[i] ^ '\u0017');
					break;
				case 2:
					_chars[i] = (char) (_chars[i] ^ ',');
					break;
				case 3:
					_chars[i] = (char) (_chars[i] ^ '@');
					break;
				default:
					_chars[i] = (char) (_chars[i] ^ 'I');
					break;
			}
		}
		return new String(_chars).intern();
	}
}
