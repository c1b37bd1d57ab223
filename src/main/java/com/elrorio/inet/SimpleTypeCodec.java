/*
 * Encodes a CommandRequest as a single name token and decodes that token back into a new
 * CommandRequest for the session. The command carries nothing beyond its type, so no further
 * tokens are written or read.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SimpleTypeCodec implements Codec2 {
	private static final String[] LABELS = new String[] {
		decodeString (toXorChars ("")),
		decodeString (toXorChars ("")),
		decodeString (toXorChars ("")),
		decodeString (toXorChars ("")),
	};

	public String getName () {
		return LABELS[2];
	}

	public Class getCommandClass () {
		return CommandRequest.class;
	}

	public String getHelp () {
		return LABELS[0];
	}

	public boolean isFeature () {
		return true;
	}

	public void write (final Command command, final OutputStream outputStream) throws IOException {
		// Compares exact classes, so a subclass of CommandRequest is rejected as well as unrelated
		// commands.
		Assert.areEqual (command.getClass (), getCommandClass (), LABELS[3]);
		CodecIo.writeToken (getName (), LABELS[1], false, false, outputStream);
	}

	public Command read (final Session session, final InputStream in) throws IOException {
		final String name = CodecIo.readToken (in, false, LABELS[1]);
		// The name match ignores case, and a mismatch returns null rather than throwing.
		if (!name.equalsIgnoreCase (getName ())) return null;
		return new CommandRequest (session);
	}
	private static char[] toXorChars(final String s) {
		final char[] chars = s.toCharArray ();
		if (chars.length == 1) chars[0] ^= ',';
		return chars;
	}

	/**
	 * Each character is XORed with one of five keys chosen by its index modulo 5; for example,
	 * index 6 uses the second key. The result is interned.
	 */
	private static String decodeString(final char[] chars) {
		char[] _chars = chars;
		for (int i = 0, length = _chars.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					_chars[i] = (char) (_chars[i] ^ '6');
					break;
				case 1:
					_chars[i] = (char) (_chars[i] ^ 'a');
					break;
				case 2:
					_chars[i] = (char) (_chars[i] ^ 'J');
					break;
				case 3:
					_chars[i] = (char) (_chars[i] ^ 'g');
					break;
				default:
					_chars[i] = (char) (_chars[i] ^ ',');
					break;
			}
		}
		return new String(_chars).intern();
	}
}
