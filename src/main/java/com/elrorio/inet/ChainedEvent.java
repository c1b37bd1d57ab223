/*
 * Event that dispatch runs through its handlers, each cast to ChainedHandler, then calls
 * assertHandled and returns itself for chaining.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ChainedEvent extends HandledEvent {
	
	public ChainedEvent(Session session) {
		super(session);
	}
	
	@Override
	public void setHandled() {
		super.setHandled();
	}

	public ChainedEvent dispatch() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((ChainedHandler)handler).handle(this);
	}

}
