/*
 * Event asking handlers to cancel the report with the given name. dispatch runs every bound
 * handler and then checks that one of them marked the event handled.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ReportCancelEvent extends Event {

	private final String reportName;

	public ReportCancelEvent(EventContext context, String reportName) {
		super(context);
		// A name that isValidString rejects is refused at construction.
		Assert.isValidString(reportName);
		this.reportName = reportName;
	}

	public String getReportName() {
		return reportName;
	}

	@Override
	public void setHandled() {
		super.setHandled();
	}

	/**
	 * Handlers run first so they can call setHandled before assertHandled checks it.
	 */
	public ReportCancelEvent dispatch() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((ReportCancelHandler) handler).onReportCancelled(this);
	}

}
