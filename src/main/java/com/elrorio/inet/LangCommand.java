/*
 * Carries a non-null language string for a session as a ProtocolCommand. Its name and its
 * parameter text come from two fixed strings decoded once at class load. The parameter text is the
 * first of those strings followed by the language. accept passes the command to a LangHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.ProtocolCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Protocol level command carrying a language.
 */
public final class LangCommand extends ProtocolCommand
{

	public LangCommand(final Session session, final String language)
	{
		super(session);

		Assert.notNull(language);

		this.language = language;
	}

	public String getLanguage()
	{
		return language;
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
		return strings[0] + language;
	}

	// EventTarget Methods ----------------------------------------------------

	@Override
	protected void accept(final EventHandler eventHandler)
	{
		((LangHandler) eventHandler).onLang(this);
	}

	// Helpers ----------------------------------------------------------------

	private static char[] xorPrepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			// Only a one-character string gets this extra XOR; longer strings reach xorDecrypt
			// unchanged.
			chars[0] ^= 0x4b;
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
					mask = 105;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 53;
					break;
				case 3:
					mask = 38;
					break;
				default:
					mask = 75;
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

	private final String language;
}
