package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class SimpleCommand3 extends CommandBase {
	private final static String[] NAMES = new String[] {
		decodeString (toXorChars ("")),
		decodeString (toXorChars ("")),
	};

	public SimpleCommand3 (final Session session) {
		super (session);
	}

	@Override
	public String getName () {
		return NAMES[0];
	}

	@Override
	public String getParametersString () {
		return NAMES[1] + sequenceNumber;
	}

	@Override
	protected void accept (final EventHandler handler) {
		((RequestHandler6) handler).handle (this);
	}
	private static char[] toXorChars(final String s) {
		final char[] chars = s.toCharArray ();
		if (chars.length == 1) chars[0] ^= '\u0004';
		return chars;
	}

	private static String decodeString(final char[] chars) {
		char[] _chars = chars;
		for (int i = 0, length = _chars.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					_chars[i] = (char) (_chars[i] ^ '\'');
					break;
				case 1:
					_chars[i] = (char) (_chars[i] ^ 'h');
					break;
				case 2:
					_chars[i] = (char) (_chars[i] ^ 'E');
					break;
				case 3:
					_chars[i] = (char) (_chars[i] ^ '2');
					break;
				default:
					_chars[i] = (char) (_chars[i] ^ '\u0004');
					break;
			}
		}
		return new String(_chars).intern();
	}
}
