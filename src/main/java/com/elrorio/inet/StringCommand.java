/*
 * Carries a string value, checked with isValidString, for a session as a ProtocolCommand. Its name
 * and its parameter text come from two fixed strings decoded once at class load. The parameter
 * text is the first string followed by the value. accept passes the command to a
 * StringCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.ProtocolCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Protocol level command carrying a string value.
 */
public final class StringCommand extends ProtocolCommand
{

	public StringCommand(final Session session, final String value)
	{
		super(session);

		Assert.isValidString(value);

		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	// ProtocolCommand Methods ------------------------------------------------

	@Override
	public String getName()
	{
		return strings[1];
	}

	@Override
	public String getParametersString()
	{
		return strings[0] + value;
	}

	// EventTarget Methods ----------------------------------------------------

	@Override
	protected void accept(final EventHandler eventHandler)
	{
		((StringCommandHandler) eventHandler).onString(this);
	}

	// Helpers ----------------------------------------------------------------

	private static char[] xorPrepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			// Only a one-character string gets this extra XOR before xorDecrypt.
			chars[0] ^= 0x03;
		}
		return chars;
	}

	private static String xorDecrypt(final char[] chars)
	{
		for (int i = 0, length = chars.length; i < length; i++)
		{
			final char c = chars[i];
			int mask;
			// The mask cycles through five values, picked by character position modulo 5.
			switch (i % 5)
			{
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 18;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 75;
					break;
				default:
					mask = 3;
					break;
			}
			chars[i] = (char) (c ^ mask);
		}
		// Interned, so equal decoded strings share one instance.
		return new String(chars).intern();
	}

	// Attributes -------------------------------------------------------------

	private static final String[] strings = new String[]
		{xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare(""))};

	private final String value;
}
