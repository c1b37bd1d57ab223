/*
 * Domain event announcing that a report task finished. It carries the original report, and callers
 * derive success from that report's error message.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ReportCompletedEvent extends AbstractDomainEvent {

	private final Report report;

	public ReportCompletedEvent(EventContext context, Report report) {
		super(context);
		Assert.notNull(report);
		this.report = report;
	}

	public Report getReport() {
		return report;
	}

	public String getReportName() {
		return report.getName();
	}

	/**
	 * A null or empty error message counts as success; both Report constructors start with "".
	 */
	public boolean isSuccess() {
		final String errorMessage = report.getErrorMessage();
		return (errorMessage == null) || (errorMessage.length() == 0);
	}

	/**
	 * The bound handler must implement ReportCompletedHandler or the cast fails.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((ReportCompletedHandler) handler).onReportCompleted(this);
	}
}
