/*
 * Converts StringEvent commands to and from two tokens: the codec's name, then the event value.
 * Both tokens are written and read through CodecIo with one fixed separator string. read returns
 * null when the first token does not match the name ignoring case, and maps a null value token to
 * an empty string. isFeature always answers false.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * String-related event codec.
 */
public final class StringEventCodec implements Codec2
{

	public String getName()
	{
		return strings[1];
	}

	public Class getCommandClass()
	{
		return StringEvent.class;
	}

	public String getHelp()
	{
		return strings[0];
	}

	public boolean isFeature()
	{
		return false;
	}

	public void write(final Command command, final OutputStream out) throws IOException
	{
		StringEvent event = (StringEvent) command;
		// The name and value tokens differ only in the last flag passed to writeToken.
		CodecIo.writeToken(getName(), strings[2], false, false, out);
		CodecIo.writeToken(event.getValue(), strings[2], false, true, out);
	}

	public Command read(final Session session, final InputStream in) throws IOException
	{
		// Tokens are read in the order write emits them: name with false, then value with true.
		String name = CodecIo.readToken(in, false, strings[2]);
		if (!name.equalsIgnoreCase(getName()))
		{
			return null;
		}
		String data = CodecIo.readToken(in, true, strings[2]);
		// A null value token becomes "", so this method never builds a StringEvent with a null
		// value.
		return new StringEvent(session, (data != null) ? data : "");
	}

	// Helpers ----------------------------------------------------------------

	private static char[] xorPrepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			// Only a one-character string gets this extra XOR before xorDecrypt.
			chars[0] ^= 0x6f;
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
					mask = 82;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 32;
					break;
				case 3:
					mask = 1;
					break;
				default:
					mask = 111;
					break;
			}
			chars[i] = (char) (c ^ mask);
		}
		// Interned, so equal decoded strings share one instance.
		return new String(chars).intern();
	}

	// Attributes -------------------------------------------------------------

	private static final String[] strings = new String[]
		{xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare(""))};
}
