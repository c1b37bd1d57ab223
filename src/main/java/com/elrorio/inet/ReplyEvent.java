/*
 * Event that asks handlers for a Transfer result. dispatch calls each ReplyHandler through accept,
 * then asserts that one of them marked the event handled by calling setResult.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Transfer;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ReplyEvent extends Event {

	public ReplyEvent(EventContext context) {
		super(context);
	}

	public Transfer getResult() {
		return result;
	}

	public void setResult(Transfer result) {
		Assert.notNull(result);
		this.result = result;
		// Storing a result is what marks the event handled, which assertHandled in dispatch relies
		// on.
		setHandled();
	}

	public ReplyEvent dispatch() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((ReplyHandler) handler).onReply(this);
	}

	private Transfer result;
}
