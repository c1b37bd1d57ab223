/*
 * On a dispatch event, binds this handler to LongBytesCommand on the event's session. It then
 * registers the shared LongBytesCodec and StatusCodec instances with that session. sendStatus
 * reports a code by sending an ArgumentsEvent built from the session, the code, the number 8 and
 * two fixed strings decoded once at class load.
 */
package com.elrorio.inet;

/**
 * The default status handler.
 */
public class UnexpectedDataReplyV3Handler extends UnexpectedDataReplyHandler
{

	@Override
	public void handle(final DispatchEvent event)
	{
		Session session = event.getSource();
		// Binding comes before the codecs are registered with the session.
		session.bind(LongBytesCommand.class, this);
		registerSerializers(session, CODECS);
	}

	@Override
	protected void sendStatus(final Session session, final long code)
	{
		// The fixed strings are passed in reverse order, the second before the first.
		new ArgumentsEvent(session, code, 8, strings[1], strings[0]).send();
	}

	// Constants --------------------------------------------------------------

	private static final MessageCodec2[] CODECS = new MessageCodec2[]
		{new LongBytesCodec(), new StatusCodec()};

	/**
	 * Built once at class load and shared by every instance.
	 */
	private static final String[] strings = new String[]
		{xorDecrypt(xorPrepare("")), xorDecrypt(xorPrepare(""))};

	// Helpers ----------------------------------------------------------------

	private static char[] xorPrepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			// Only a one-character string gets this extra XOR before xorDecrypt.
			chars[0] ^= 0x1e;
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
					mask = 102;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 79;
					break;
				default:
					mask = 30;
					break;
			}
			chars[i] = (char) (c ^ mask);
		}
		return new String(chars).intern();
	}
}
