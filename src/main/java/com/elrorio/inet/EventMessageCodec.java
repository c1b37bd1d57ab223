/*
 * Converts EventMessage commands to and from two tokens: the codec's name, then the message value.
 * Both tokens are written and read through CodecIo with the same fixed separator string. read
 * returns null, without building a command, when the first token differs from the name ignoring
 * case. isFeature always answers true.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;
import com.elrorio.inet.protocol.ProtocolCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Event message-related codec.
 */
public final class EventMessageCodec implements Codec2
{

	public String getName()
	{
		return strings[1];
	}

	public Class getCommandClass()
	{
		return EventMessage.class;
	}

	public String getHelp()
	{
		return strings[2];
	}

	public boolean isFeature()
	{
		return true;
	}

	public void write(final Command command, final OutputStream out) throws IOException
	{
		EventMessage eventTask = (EventMessage) command;
		// The name and value tokens differ only in the last flag passed to writeToken.
		CodecIo.writeToken(getName(), strings[0], false, false, out);
		CodecIo.writeToken(eventTask.getValue(), strings[0], false, true, out);
	}

	public Command read(final Session session, final InputStream in) throws IOException
	{
		// The name token is read with false and the value token with true, in the same order that
		// write emits them.
		String name = CodecIo.readToken(in, false, strings[0]);
		if (!name.equalsIgnoreCase(getName()))
		{
			return null;
		}
		String tag = CodecIo.readToken(in, true, strings[0]);
		// The second token becomes the message value as read, with no further check here.
		return new EventMessage(session, tag);
	}

	// Helpers ----------------------------------------------------------------

	private static char[] xorPrepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			// Only a one-character string gets this extra XOR before xorDecrypt.
			chars[0] ^= 0x6b;
		}
		return chars;
	}

	private static String xorDecrypt(final char[] chars)
	{
		for (int i = 0, length = chars.length; i < length; i++)
		{
			final char c = chars[i];
			int mask;
			// The mask is picked by character position modulo 5.
			switch (i % 5)
			{
				case 0:
					mask = 8;
					break;
				case 1:
					mask = 25;
					break;
				case 2:
					mask = 5;
					break;
				case 3:
					mask = 121;
					break;
				default:
					mask = 107;
					break;
			}
			chars[i] = (char) (c ^ mask);
		}
		// Interned, so equal decoded strings are one shared instance.
		return new String(chars).intern();
	}

	// Attributes -------------------------------------------------------------

	private static final String[] strings = new String[]
		{xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare(""))};
}
