/*
 * Wraps a byte array whose first byte is the command code and whose remaining bytes are the
 * payload. getName reports the code as a decimal number. getParametersString joins two fixed
 * strings, the sequenceNumber from CommandBase and a hex dump of the payload sized by dumpLength.
 * accept hands the command to a CodedCommandHandler. The fixed strings are built once at class
 * load by xorPrepare and xorDecrypt.
 */
package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Protocol level command. Provides a {@code byte} array with a one-byte code.
 */
public final class CodedCommand extends CommandBase
{

	public CodedCommand(final Session session, final byte[] data)
	{
		super(session);

		this.data = data;
	}

	public int getCode()
	{
		// The mask makes the code unsigned, 0 to 255, so a first byte of -1 reads as 255; data
		// must hold at least one byte.
		return data[0] & 0xff;
	}

	public byte[] getData()
	{
		return data;
	}

	// Command Methods --------------------------------------------------------

	@Override
	public String getName()
	{
		return Integer.toString(getCode());
	}

	@Override
	public String getParametersString()
	{
		// A one-byte array has no payload, so nothing follows the second fixed string.
		return strings[0] + sequenceNumber +
			strings[1] + (data.length > 1 ? HexFormat.formatData(data, 1, dumpLength(data.length - 1)) : "");
	}

	// EventTarget Methods ----------------------------------------------------

	@Override
	protected void accept(final EventHandler eventHandler)
	{
		((CodedCommandHandler) eventHandler).onCodedCommand(this);
	}

	// Helpers ----------------------------------------------------------------

	private static char[] xorPrepare(final String text)
	{
		final char[] chars = text.toCharArray();
		// Only a one-character string gets this extra XOR before xorDecrypt; longer strings pass
		// through unchanged.
		if (chars.length == 1)
		{
			chars[0] ^= 0x57;
		}
		return chars;
	}

	private static String xorDecrypt(final char[] chars)
	{
		for (int i = 0, length = chars.length; i < length; i++)
		{
			final char c = chars[i];
			int mask;
			// The mask repeats every five characters and is picked by position modulo 5.
			switch (i % 5)
			{
				case 0:
					mask = 12;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 12;
					break;
				case 3:
					mask = 64;
					break;
				default:
					mask = 87;
					break;
			}
			chars[i] = (char) (c ^ mask);
		}
		// The result is interned, so equal strings share one instance.
		return new String(chars).intern();
	}

	// Attributes -------------------------------------------------------------

	private static final String[] strings = new String[]
		{xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare(""))};

	private final byte[] data;
}
