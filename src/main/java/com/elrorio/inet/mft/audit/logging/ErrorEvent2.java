/*
 * Event that lets a handler report a failure back to the code that fired it. Handlers receive it
 * through ConfigurableSource.onLogRequest, and a handler reports a failure by calling setError.
 * fire runs the handlers, checks that the event was handled and then rethrows any stored error to
 * its caller.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ErrorEvent2 extends Event {

	private Throwable error;
		
	public ErrorEvent2(EventContext context) {
		super(context);
	}
	
	public Throwable getError() {
		return error;
	}
	
	/**
	 * Rejects null, and also marks the event handled, so setting an error is enough to pass the
	 * handled check in fire.
	 */
	public void setError(Throwable error) {
		Assert.notNull(error);
		this.error = error;
		setHandled();
	}
	
	public void setHandled() {
		super.setHandled();
	}

	/**
	 * Handlers run first; only after the handled check passes is a stored error thrown, otherwise
	 * the event is returned for chaining.
	 */
	public ErrorEvent2 fire() throws Throwable {
		iterateHandlers();
		assertHandled();
		if (error != null) {
			throw error;
		}
		return this;
	}

	// Implementing Event.accept(EventHandler)
	protected void accept(EventHandler handler) {
		((ConfigurableSource)handler).onLogRequest(this);
	}
}
