/*
 * Codec for ChannelWindowPacket. read builds the packet only from the session and the three
 * numbers the caller passes, and consumes nothing from the stream. write only asserts that the
 * command's class is exactly ChannelWindowPacket and writes no bytes.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ChannelWindowPacketCodec implements ChannelPacketCodec {

	public ChannelWindowPacketCodec() {
	}

	public String getName() {
		return strings[1];
	}

	public Class[] getSupportedTypes() {
		return (new Class[] {
			ChannelWindowPacket.class
		});
	}

	/**
	 * The input stream is ignored; l, l1 and l2 map in order onto the packet constructor's numeric
	 * arguments.
	 */
	public CommandBase read(Session session, long l, long l1, long l2, InputStream inputstream) throws IOException {
		return new ChannelWindowPacket(session, l, l1, l2);
	}

	public void write(CommandBase commandbase, OutputStream outputstream) throws IOException {
		// The exact classes are compared, so a subclass of ChannelWindowPacket fails the
		// assertion, with strings[0] as its message.
		Assert.areEqual(commandbase.getClass(), ChannelWindowPacket.class, strings[0]);
	}

	private static final String strings[];

	static {
		String s[] = new String[2];
		s[0] = xorDecode(toXorChars(""));
		s[1] = xorDecode(toXorChars(""));
		strings = s;
	}
	/**
	 * Only a one-character input is changed here, by an XOR with 0x48, before xorDecode applies
	 * its own keys.
	 */
	private static char[] toXorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x48;
		return ac;
	}
	// XOR-decodes an obfuscated string constant
	private static String xorDecode(char ac[]) {
		// The key cycles through five values by index modulo 5, and the decoded string is
		// interned.
		int l = ac.length;
		for (int i = 0; i < l; i++) {
			char c = ac[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 43;
					break;

				case 1:
					key = 89;
					break;

				case 2:
					key = 93;
					break;

				case 3:
					key = 24;
					break;

				default:
					key = 72;
					break;
			}
			ac[i] = (char)(c ^ key);
		}

		return (new String(ac)).intern();
	}
}
