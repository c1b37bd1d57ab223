/*
 * An EventHandler whose single callback, onReportCompleted, receives a ReportCompletedEvent.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

public interface ReportCompletedHandler extends EventHandler {

    void onReportCompleted(ReportCompletedEvent event);
}
