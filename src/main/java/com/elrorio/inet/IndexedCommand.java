package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.List;

public class IndexedCommand extends AbstractDataCommand {
	private final int index;

	private static final String[] NAMES = new String[]{
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
	};

	public IndexedCommand(Session session, int index) {
		super(session, 0L);
		this.index = index;
	}
	public int getIndex() {
		return index;
	}
	@Override
	public String getName() {
		return NAMES[0];
	}

	@Override
	public String getParametersString() {
		return NAMES[2] + id + NAMES[1] + index;
	}

	protected List getEntries() {
		return null;
	}

	@Override
	protected void accept(EventHandler handler) {}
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
					_chars[i] = (char) (_chars[i] ^ '!');
					break;
				case 1:
					_chars[i] = (char) (_chars[i] ^ 'B');
					break;
				case 2:
					_chars[i] = (char) (_chars[i] ^ '\t');
					break;
				case 3:
					_chars[i] = (char) (_chars[i] ^ ']');
					break;
				default:
					_chars[i] = (char) (_chars[i] ^ '\u0004');
					break;
			}
		}
		return new String(_chars).intern();
	}
}
