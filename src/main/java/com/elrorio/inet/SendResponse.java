/*
 * Event that carries a non-null AbstractCommand for a session and passes it to a
 * SendResponseHandler through accept. getCommand returns the stored command reference.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Event carrying a response command.
 */
public class SendResponse extends InetEvent
{

	public SendResponse(final Session session, final AbstractCommand response)
	{
		super(session);

		Assert.notNull(response);

		this.response = response;
	}

	/**
	 * Return the response command.
	 */
	public AbstractCommand getCommand()
	{
		return response;
	}

	// EventTarget Methods ----------------------------------------------------

	@Override
	protected void accept(final EventHandler eventHandler)
	{
		((SendResponseHandler) eventHandler).handle(this);
	}

	// Attributes -------------------------------------------------------------

	private final AbstractCommand response;
}
