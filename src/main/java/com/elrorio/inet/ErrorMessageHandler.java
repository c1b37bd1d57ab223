/*
 * Turns an ErrorMessage job into an IOException that carries the message text, so write never
 * returns normally.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.Result;

import java.io.IOException;

/**
 * The Error message handler.
 */
public final class ErrorMessageHandler extends AbstractMessageHandler
{

	@Override
	public Class getType()
	{
		return ErrorMessage.class;
	}

	@Override
	public void write(final FileJob job, final Result result) throws IOException
	{
		// The type check runs before the cast.
		checkType(job);

		String output = ((ErrorMessage) job).getMessage();

		throw new IOException(output);
	}
}
