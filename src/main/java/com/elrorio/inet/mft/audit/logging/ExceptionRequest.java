/*
 * Request delivered to each ExceptionListener through removeLog. A listener can attach an
 * exception with setException, which also marks the request handled. fire runs every handler and
 * then applies two checks in order: the request must have been handled explicitly, and there must
 * be no errors.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

public class ExceptionRequest extends Request {
	
	private Exception exception;
	
	public ExceptionRequest(EventContext context) {
		super(context);
	}
	
	public Exception getException() {
		return exception;
	}
	
	/**
	 * Null is rejected; storing the exception and marking the request handled happen together, so
	 * a listener does not need to call setHandled as well.
	 */
	public void setException(Exception exception) {
		Assert.notNull(exception);
		this.exception = exception;
		setHandled();
	}
	
	public void setHandled() {
		super.setHandled();
	}

	/**
	 * The checks run only after all handlers have been iterated, so every listener sees the
	 * request before any failure is raised.
	 */
	public void fire() throws Exception {
		iterateHandlers();
		assertHandledExplicitly();
		assertNoErrors();
	}

	// Implementing Event.accept(EventHandler)
	protected void accept(EventHandler handler) {
		((ExceptionListener)handler).removeLog(this);
	}
}
