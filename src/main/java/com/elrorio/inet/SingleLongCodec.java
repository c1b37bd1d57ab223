/*
 * Encodes a LongValueEvent as message id 100 whose body is the event value written as one uint32;
 * read takes one uint32 back and wraps it in a new event for the given session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * MessageCodec implementation for transferring <code>LongValueEvent</code> objects.
 */
public final class SingleLongCodec implements MessageCodecSpec {

	public int getMessageId() {
		return 100;
	}

	public Class[] getMessageClasses() {
		return new Class[] {LongValueEvent.class};
	}

	public void write(CommandBase cmd, OutputStream out) throws IOException {
		UInt32.writeUInt32(((LongValueEvent) cmd).getValue(), out);
	}

	public CommandBase read(Session session, InputStream inStream) throws IOException {
		long val = UInt32.readUInt32(inStream);
		return new LongValueEvent(session, val);
	}
}
