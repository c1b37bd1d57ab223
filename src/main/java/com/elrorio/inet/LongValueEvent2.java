/*
 * Event that a TimeoutHandler answers by calling setValue, which also marks it handled. dispatch
 * runs the handlers, then asserts the event was handled.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class LongValueEvent2 extends HandledEvent {
	private Long value;

	public LongValueEvent2(Session session) {
		super(session);
	}

	/**
	 * Unboxes the stored Long, so a call before any setValue throws NullPointerException.
	 */
	public long getValue() {
		return this.value;
	}

	public void setValue(long value) {
		this.value = new Long(value);
		this.setHandled();
	}

	public LongValueEvent2 dispatch() {
		this.iterateHandlers();
		this.assertHandled();
		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((TimeoutHandler)handler).onLongValue(this);
	}
}
