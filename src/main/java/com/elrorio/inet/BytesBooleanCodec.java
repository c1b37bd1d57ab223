/*
 * Encodes and decodes a BytesBooleanEvent as message id 51: a byte block followed by one boolean,
 * read back in that order into a new event bound to the receiving session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * MessageCodec for transferring <code>BytesBooleanEvent</code> objects.
 */
public final class BytesBooleanCodec implements MessageCodecSpec {

	public int getMessageId() {
		return 51;
	}

	public Class[] getMessageClasses() {
		return new Class[] {BytesBooleanEvent.class};
	}

	public void write(CommandBase cmd, OutputStream out) throws IOException {
		BytesBooleanEvent evt = (BytesBooleanEvent) cmd;
		AlgorithmSelector.writeBytes(evt.getBytes(), out);
		BooleanCodec.writeBit(evt.getFlag(), out);
	}

	/**
	 * The reads must follow the same order as write, or the block and the flag would be misparsed.
	 */
	public CommandBase read(Session session, InputStream inStream) throws IOException {
		byte[] bytes = AlgorithmSelector.readBytes(inStream);
		boolean flag = BooleanCodec.readBit(inStream);

		return new BytesBooleanEvent(session, bytes, flag);
	}
}
