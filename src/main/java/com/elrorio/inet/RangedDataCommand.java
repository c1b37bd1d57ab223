package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * The ranged data command.
 */
public final class RangedDataCommand extends CommandBase
{

	public static final long VERSION = 1L;

	/**
	 * The constructor.
	 *
	 * @param session the session
	 * @param first   the first value
	 * @param second  the second value
	 * @param data    the {@code byte} array
	 */
	public RangedDataCommand(final Session session, final long first, final long second, final byte[] data)
	{
		super(session);

		this.first = first;
		this.second = second;

		Assert.notNull(data);

		this.data = data;
	}

	/**
	 * Gets the first value.
	 *
	 * @return the first value
	 */
	public long getFirst()
	{
		return first;
	}

	/**
	 * Gets the second value.
	 *
	 * @return the second value
	 */
	public long getSecond()
	{
		return second;
	}

	/**
	 * Gets the {@code byte} array.
	 *
	 * @return the {@code byte} array
	 */
	public byte[] getData()
	{
		return data;
	}

	@Override
	public String getName()
	{
		return strings[0];
	}

	@Override
	public String getParametersString()
	{
		int n = dumpLength(data.length);
		return strings[3] + sequenceNumber + strings[1] + first + strings[2] + second + strings[6] + data.length + strings[4] +
			HexFormat.formatData(data, 0, n) + strings[5];
	}

	// EventTarget Methods ----------------------------------------------------

	@Override
	protected void accept(final EventHandler eventHandler)
	{
		((RangedDataCommandHandler) eventHandler).onRangedDataCommand(this);
	}

	// Helpers ----------------------------------------------------------------

	private static char[] xorPrepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x07;
		}
		return chars;
	}

	private static String xorDecrypt(final char[] chars)
	{
		for (int i = 0, length = chars.length; i < length; i++)
		{
			final char c = chars[i];
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 74;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 8;
					break;
				case 3:
					mask = 95;
					break;
				default:
					mask = 7;
					break;
			}
			chars[i] = (char) (c ^ mask);
		}
		return new String(chars).intern();
	}

	// Attributes -------------------------------------------------------------

	private static final String[] strings = new String[]
		{xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare("")),
			xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare("")),
			xorDecrypt(xorPrepare(""))};

	private final long first;
	private final long second;
	private final byte[] data;
}
