package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event that carries a domain to its handlers.
 */
public class ServiceMessageEvent extends Event {

	private final Domain message;

	/**
	 * Creates an event with the given context and domain.
	 *
	 * @param context Event context
	 * @param message Domain (not null)
	 */
	public ServiceMessageEvent(EventContext context, Domain message) {
		super(context);
		Assert.notNull(message);
		this.message = message;
	}

	/**
	 * Returns the domain carried by this event.
	 *
	 * @return Domain
	 */
	public Domain getMessage() { return message; }

	/** Dispatches the event to its handlers. */
	public void fire() { iterateHandlers(); }

	@Override
	protected void accept(EventHandler handler) {
		((ServiceEventHandler4)handler).handle(this);
	}
}
