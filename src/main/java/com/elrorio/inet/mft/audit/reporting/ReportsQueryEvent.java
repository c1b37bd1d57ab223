/*
 * Event that collects report snapshots from a handler. A handler answers by calling setReports,
 * which also marks the event handled, so dispatch fails its handled check if no handler responded.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ReportsQueryEvent extends Event {

	/**
	 * Stays null until a handler answers.
	 */
	private Report[] reports;

	public ReportsQueryEvent(EventContext context) {
		super(context);
	}

	public Report[] getReports() {
		return reports;
	}

	/**
	 * Null is rejected, and storing a value counts as handling the event.
	 */
	public void setReports(Report[] reports) {
		Assert.notNull(reports);
		this.reports = reports;
		setHandled();
	}

	/**
	 * Handlers run first so setReports can mark the event handled before assertHandled checks it.
	 */
	public ReportsQueryEvent dispatch() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((ReportsQueryHandler) handler).onReportsQueried(this);
	}
}
