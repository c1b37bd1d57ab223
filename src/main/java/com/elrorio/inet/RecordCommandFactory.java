/*
 * Codec for SimpleRequestEvent that writes and reads a single line equal to getName. write checks
 * the command class, then writes the name through CodecIo. read reads one line and builds a new
 * SimpleRequestEvent only on a case-insensitive match; otherwise it returns null. isFeature
 * reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RecordCommandFactory implements Codec2 {

	@Override
	public String getName() {
		return labels[2];
	}

	@Override
	public Class getCommandClass() {
		return SimpleRequestEvent.class;
	}

	@Override
	public String getHelp() {
		return labels[1];
	}

	@Override
	public boolean isFeature() {
		return false;
	}

	@Override
	public void write(Command command, OutputStream out) throws IOException {
		// labels[3] is the message used when the class check fails.
		Assert.areEqual(command.getClass(), getCommandClass(), labels[3]);
		// labels[0] goes to both writeLine and readLine, so writing and reading use the same
		// setting.
		CodecIo.writeLine(getName(), labels[0], false, false, out);
	}

	@Override
	public Command read(Session session, InputStream in) throws IOException {
		String message = CodecIo.readLine(in, false, labels[0]);
		// A line that does not match the name yields null rather than an exception.
		if (!message.equalsIgnoreCase(getName())) {
			return null;
		} else {
			return new SimpleRequestEvent(session);
		}
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5 (index 3 uses 0x59) and interns the
	 * result.
	 */
	private static String decodeString(char[] data) {
		int dataLen = data.length;
		char[] chars = data;
		for (int index = 0; dataLen > index; ++index) {
			chars[index] = (char) (chars[index] ^ switch(index % 5) {
				case 0:
					yield 0x76;
				case 2:
					yield 0x6;
				case 3:
					yield 0x59;
				case 1:
					yield 0x17;
				default:
					yield 0x75;
			});
		}
		return new String(chars).intern();
	}

	/**
	 * Only one-char inputs are changed, by XOR with 0x75, the same key decodeString uses at index
	 * 4.
	 */
	private static char[] decodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length != 1) {
			return chars;
		}
		chars[0] ^= 0x75;
		return chars;
	}

	private static final String[] labels = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};
}
