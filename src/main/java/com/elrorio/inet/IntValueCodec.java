package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IntValueCodec implements Codec2 {
	private final static String[] LABELS = new String[] {
		decodeString (toXorChars ("")),
		decodeString (toXorChars ("")),
		decodeString (toXorChars (""))
	};

	public String getName () {
		return LABELS[2];
	}

	public Class getCommandClass () {
		return IntValueEvent.class;
	}

	public String getHelp () {
		return LABELS[1];
	}

	public boolean isFeature () {
		return true;
	}

	public void write (final Command command, final OutputStream outputStream) throws IOException {
		final IntValueEvent event = (IntValueEvent) command;
		CodecIo.writeToken (getName (), LABELS[0], false, false, outputStream);
		CodecIo.writeToken (Integer.toString (event.getValue ()), LABELS[0], false, true, outputStream);
	}

	public Command read (final Session session, final InputStream in) throws IOException {
		final String name = CodecIo.readToken (in, false, LABELS[0]);
		if (!name.equalsIgnoreCase (getName ())) return null;
		final int value = Integer.parseInt (CodecIo.readToken (in, true, LABELS[0]));
		return new IntValueEvent (session, value);
	}
	private static char[] toXorChars(final String s) {
		final char[] chars = s.toCharArray ();
		if (chars.length == 1) chars[0] ^= '\u0001';
		return chars;
	}

	private static String decodeString(final char[] chars) {
		char[] _chars = chars;
		for (int i = 0, length = _chars.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					_chars[i] = (char) (_chars[i] ^ 'X');
					break;
				case 1:
					_chars[i] = (char) (_chars[i] ^ 'j');
					break;
				case 2:
					_chars[i] = (char) (_chars[i] ^ 'Z');
					break;
				case 3:
					_chars[i] = (char) (_chars[i] ^ 'x');
					break;
				default:
					_chars[i] = (char) (_chars[i] ^ '\u0001');
					break;
			}
		}
		return new String(_chars).intern();
	}
}
