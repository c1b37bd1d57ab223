/*
 * Holds a byte array together with an id passed to AbstractDataCommand, exposing that id as
 * getPosition. getName and getParametersString build text from five fixed strings decoded once at
 * class load. The parameter text holds the id, the full data length and a hex dump of the first n
 * bytes, with n taken from dumpLength. accept hands the command to a DataCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Protocol level command. Provides byte array data.
 */
public class DataCommand extends AbstractDataCommand
{

	public DataCommand(final Session session, final long id, final byte[] data)
	{
		super(session, id);

		// Null data is rejected, but only after the superclass constructor has run.
		Assert.notNull(data);

		this.data = data;
	}

	public long getPosition()
	{
		return id;
	}

	public byte[] getData()
	{
		return data;
	}

	// Command Methods --------------------------------------------------------

	@Override
	public String getName()
	{
		return strings[0];
	}

	@Override
	public String getParametersString()
	{
		// The length printed is always the full array length, even when the dump covers only n
		// bytes.
		int n = dumpLength(data.length);
		return strings[2] + id + strings[4] + data.length + strings[3] + HexFormat.formatData(data, 0, n) + strings[1];
	}

	// EventTarget Methods ----------------------------------------------------

	@Override
	protected void accept(final EventHandler eventHandler)
	{
		((DataCommandHandler) eventHandler).onDataCommand(this);
	}

	// Helpers ----------------------------------------------------------------

	private static char[] xorPrepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			// Only a one-character string gets this extra XOR before xorDecrypt.
			chars[0] ^= 0x4a;
		}
		return chars;
	}

	private static String xorDecrypt(final char[] chars)
	{
		for (int i = 0, length = chars.length; i < length; i++)
		{
			final char c = chars[i];
			int mask;
			// The mask is chosen by character position modulo 5, so it repeats every five
			// characters.
			switch (i % 5)
			{
				case 0:
					mask = 7;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 18;
					break;
				case 3:
					mask = 12;
					break;
				default:
					mask = 74;
					break;
			}
			chars[i] = (char) (c ^ mask);
		}
		// Interning lets every use of an equal decoded string share one instance.
		return new String(chars).intern();
	}

	// Attributes -------------------------------------------------------------

	private static final String[] strings = new String[]
		{xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare("")),
			xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare(""))};

	private final byte[] data;
}
