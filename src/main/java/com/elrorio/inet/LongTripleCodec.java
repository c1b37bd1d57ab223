/*
 * Writes and reads a RangeEvent as a sequence of tokens: the codec name, the label, then up to two
 * numeric bounds. write emits a bound only when it is non-null. read returns null when the first
 * token is not this codec's name, ignoring case, and otherwise reads the label and two optional
 * values.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongTripleCodec implements Codec2 {
	private final static String[] LABELS = new String[] {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};

	public String getName() {
		return LABELS[1];
	}

	public Class getCommandClass() {
		return RangeEvent.class;
	}

	public String getHelp() {
		return LABELS[0];
	}

	public boolean isFeature() {
		return true;
	}

	public void write(final Command command, final OutputStream outputStream)
			throws IOException {
		final RangeEvent event = (RangeEvent) command;
		CodecIo.writeToken(getName(), LABELS[2], false, false, outputStream);
		CodecIo.writeToken(event.getLabel(), LABELS[2], true, true, outputStream);
		// A null bound is skipped outright, so the output holds only the bounds that exist, each
		// written with Long.toString.
		if (event.getMinimum() != null) CodecIo.writeToken(event.getMinimum().toString(), LABELS[2], false, true, outputStream);
		if (event.getMaximum() != null) CodecIo.writeToken(event.getMaximum().toString(), LABELS[2], false, true, outputStream);
	}

	public Command read(final Session session, final InputStream in) throws IOException {
		final String name = CodecIo.readToken(in, false, LABELS[2]);
		if (!name.equalsIgnoreCase(getName())) return null;
		final String label = CodecIo.readString(in, LABELS[2]);
		final String min = CodecIo.readOptionalString(in, LABELS[2]);
		final String max = CodecIo.readOptionalString(in, LABELS[2]);
		// With both bounds present they become the minimum and maximum, so tokens 5 and 10 give a
		// range from 5 to 10. new Long throws NumberFormatException on a non-numeric token. With
		// no bounds after the label, both stay null.
		if (min != null && max != null) {
			return new RangeEvent(session, label, new Long(min), new Long(max));
		} else if (min != null) {
			return new RangeEvent(session, label, null, new Long(min));
		} else {
			return new RangeEvent(session, label, null, null);
		}
	}

	private static char[] toXorChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= '~';
		return chars;
	}

	private static String decodeString(final char[] chars) {
		char[] _chars = chars;
		for (int i = 0, length = _chars.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					_chars[i] = (char) (_chars[i] ^ '(');
					break;
				case 1:
					_chars[i] = (char) (_chars[i] ^ 'D');
					break;
				case 2:
					_chars[i] = (char) (_chars[i] ^ '4');
					break;
				case 3:
					_chars[i] = (char) (_chars[i] ^ '?');
					break;
				default:
					_chars[i] = (char) (_chars[i] ^ '~');
					break;
			}
		}
		return new String(_chars).intern();
	}
}
