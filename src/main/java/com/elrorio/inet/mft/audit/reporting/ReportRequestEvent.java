/*
 * Event asking handlers to start producing the given report. dispatch runs the handlers and then
 * checks that one marked the event handled.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ReportRequestEvent extends Event {

	private final Report report;

	public ReportRequestEvent(EventContext context, Report report) {
		super(context);
		Assert.notNull(report);
		this.report = report;
	}

	public Report getReport() {
		return report;
	}

	@Override
	public void setHandled() {
		super.setHandled();
	}

	/**
	 * Handlers run first so setHandled can be called before the assertHandled check.
	 */
	public ReportRequestEvent dispatch() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((ReportRequestHandler) handler).onReportRequested(this);
	}

}
