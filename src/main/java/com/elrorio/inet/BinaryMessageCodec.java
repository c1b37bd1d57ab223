/*
 * Reads and writes StringPairEvent commands. write emits the codec name as raw tokens, then the
 * event's first and second values. read takes two tokens, joins them with one space and compares
 * the result to the name ignoring case; only on a match does it read the two values into a new
 * StringPairEvent. Every token call passes strings[1] as the same second argument.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BinaryMessageCodec implements Codec2 {
	private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	public String getName() {
		return strings[2];
	}

	public Class getCommandClass() {
		return StringPairEvent.class;
	}

	public String getHelp() {
		return strings[0];
	}

	public boolean isFeature() {
		return true;
	}

	public void write(Command command, OutputStream stream) throws IOException {
		StringPairEvent event = (StringPairEvent)command;
		// The name is written with both flags false, while the values use true, true. read mirrors
		// this by taking the name with readToken and the values with readValue.
		CodecIo.writeToken(this.getName(), strings[1], false, false, stream);
		CodecIo.writeToken(event.getFirstValue(), strings[1], true, true, stream);
		CodecIo.writeToken(event.getSecondValue(), strings[1], true, true, stream);
	}

	public Command read(Session session, InputStream stream) throws IOException {
		// On a mismatch read returns null without consuming the two values.
		if (!(CodecIo.readToken(stream, false, strings[1]) + ' ' + CodecIo.readToken(stream, false, strings[1])).equalsIgnoreCase(this.getName())) {
			return null;
		}

		String firstValue = CodecIo.readValue(stream, strings[1]);
		String secondValue = CodecIo.readValue(stream, strings[1]);
		return new StringPairEvent(session, firstValue, secondValue);
	}

	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6e;
		}
		return chars;
	}

	// Reverses the XOR masking of a string constant.
	private static String xorDecode(char[] chars) {
		// XORs each char with the key for its index modulo 5: index 0 uses 94, index 3 uses 4,
		// index 5 uses 94 again. The result is interned.
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 94;
				break;
			case 1:
				key = 26;
				break;
			case 2:
				key = 93;
				break;
			case 3:
				key = 4;
				break;
			default:
				key = 110;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
