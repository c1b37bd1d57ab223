/*
 * Packet with type code 3 carrying one unsigned 32-bit message number, held in a long. The stream
 * and ByteSink outputs each get their own writeTo: each writes the superclass header, then the
 * number, through UInt32.writeUInt32Safe or ByteSink.writeUInt32. The two readFrom overloads read
 * only the number, so the type header is read before either one is called.
 */
package com.elrorio.inet;

import com.elrorio.inet.transport.ByteSink;
import com.elrorio.inet.transport.DataInput;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageNumberPacket extends TypedPacket {
	public MessageNumberPacket(long l) {
		// 3 duplicates TYPE_CODE, so the two must stay equal.
		super(3);
		// The value is not range-checked here; whether it fits in 32 bits is left to the writer
		// used later.
		messageNo = l;
	}

	public long getMessageNo() {
		return messageNo;
	}

	@Override
	public void writeTo(OutputStream outputstream) throws IOException {
		super.writeTo(outputstream);
		UInt32.writeUInt32Safe(messageNo, outputstream);
	}

	@Override
	public void writeTo(ByteSink bytesink) throws IOException {
		super.writeTo(bytesink);
		bytesink.writeUInt32(messageNo);
	}

	@Override
	public String toString() {
		return strings + messageNo;
	}

	public static MessageNumberPacket readFrom(InputStream inputstream) throws IOException {
		Assert.notNull(inputstream);
		long l = UInt32.readUInt32Safe(inputstream);
		return new MessageNumberPacket(l);
	}

	/**
	 * Unlike the stream overload, this one returns the TypedPacket supertype, so callers that need
	 * getMessageNo must cast.
	 */
	public static TypedPacket readFrom(DataInput datainput) throws IOException {
		Assert.notNull(datainput);
		long l = datainput.readUInt32();
		return new MessageNumberPacket(l);
	}

	public static final int TYPE_CODE = 3;
	private final long messageNo;
	private static final String strings = decodeString(decodeChars(""));
	/**
	 * Only a one-character input is altered, by an XOR with 0x56.
	 */
	private static char[] decodeChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x56;
		return ac;
	}
	// XOR-decodes an obfuscated string constant
	private static String decodeString(char ac[]) {
		// Each char is XORed with one of five keys picked by index modulo 5, and the result is
		// interned.
		int l = ac.length;
		for (int i = 0; i < l; i++) {
			char c = ac[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 46;
					break;

				case 1:
					key = 72;
					break;

				case 2:
					key = 107;
					break;

				case 3:
					key = 57;
					break;

				default:
					key = 86;
					break;
			}
			ac[i] = (char)(c ^ key);
		}

		return (new String(ac)).intern();
	}
}
