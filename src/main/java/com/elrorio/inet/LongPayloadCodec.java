/*
 * Encodes and decodes LongPayloadCommand messages under codec id 105, as an unsigned 32-bit id
 * followed by a CommandPayload. write and read handle the two parts in the same order, and read
 * builds the command with the session it is given.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for {@link LongPayloadCommand}
 */
public class LongPayloadCodec implements MessageCodec2
{

	public int getId()
	{
		return 105;
	}

	public Class[] getMessageClasses()
	{
		return new Class[]{LongPayloadCommand.class};
	}

	public void write(final com.elrorio.inet.AbstractDataCommand message, final OutputStream out) throws IOException
	{
		LongPayloadCommand task = (LongPayloadCommand) message;
		// The id must come first, because read takes it before the payload.
		UInt32.writeUInt32(task.getId(), out);
		CommandPayloadCodec.write(task.getPayload(), out);
	}

	public com.elrorio.inet.AbstractDataCommand read(final Session source, final InputStream in) throws IOException
	{
		long id = UInt32.readUInt32(in);
		CommandPayload event = CommandPayloadCodec.read(in);
		return new LongPayloadCommand(source, id, event);
	}
}
