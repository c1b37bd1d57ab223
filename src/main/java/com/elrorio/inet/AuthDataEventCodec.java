/*
 * Serializes and parses AuthDataEvent commands as one presence bit followed by two or three
 * length-prefixed byte blocks. write casts the command, writes true only when the third value is
 * present, then writes the blocks in order. read consumes the same bit and blocks in the same
 * order and builds the event from them plus the session and two leading byte arrays the caller
 * supplies. The bit must come before the blocks, because read uses it to decide whether a third
 * block follows.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AuthDataEventCodec implements AuthRequestCodec {

	public AuthDataEventCodec() {
	}

	public String getName() {
		return string;
	}

	/**
	 * The one command class this codec accepts; write casts to it, so passing any other command
	 * type throws ClassCastException.
	 */
	public Class[] getSupportedTypes() {
		return (new Class[] {
			AuthDataEvent.class
		});
	}

	public void write(CommandBase commandbase, OutputStream outputstream) throws IOException {
		AuthDataEvent authdataevent = (AuthDataEvent)commandbase;
		// A null third value is encoded as a false bit with only two blocks, so read gives back
		// null for it rather than an empty array.
		if (authdataevent.getThird() == null) {
			BooleanCodec.writeBit(false, outputstream);
			BinaryData.writeBlock(authdataevent.getFirst(), outputstream);
			BinaryData.writeBlock(authdataevent.getSecond(), outputstream);
		} else {
			BooleanCodec.writeBit(true, outputstream);
			BinaryData.writeBlock(authdataevent.getFirst(), outputstream);
			BinaryData.writeBlock(authdataevent.getSecond(), outputstream);
			BinaryData.writeBlock(authdataevent.getThird(), outputstream);
		}
	}

	/**
	 * abyte0 and abyte1 are not read from the stream; they are passed unchanged into the event as
	 * its two leading arrays.
	 */
	public CommandBase read(Session session, byte abyte0[], byte abyte1[], InputStream inputstream) throws IOException {
		boolean flag = BooleanCodec.readBit(inputstream);
		byte abyte2[] = BinaryData.readBlock(inputstream);
		byte abyte3[] = BinaryData.readBlock(inputstream);
		byte abyte4[] = null;
		if (flag)
			abyte4 = BinaryData.readBlock(inputstream);
		return new AuthDataEvent(session, abyte0, abyte1, abyte2, abyte3, abyte4);
	}

	private static final String string;

	static {
		string = xorDecode(toXorChars(""));
	}
	/**
	 * A one-character input gets an extra XOR with 0x20 before xorDecode runs, so its net key
	 * differs from the first character of a longer input.
	 */
	private static char[] toXorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x20;
		return ac;
	}
	// XOR-decodes an obfuscated string constant
	private static String xorDecode(char ac[]) {
		// Each char is XORed with a key picked by its index modulo 5, so the key pattern repeats
		// every five characters; the result is interned, so equal constants share one instance.
		int l = ac.length;
		for (int i = 0; i < l; i++) {
			char c = ac[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 126;
					break;

				case 1:
					key = 109;
					break;

				case 2:
					key = 88;
					break;

				case 3:
					key = 55;
					break;

				default:
					key = 32;
					break;
			}
			ac[i] = (char)(c ^ key);
		}

		return (new String(ac)).intern();
	}
}
