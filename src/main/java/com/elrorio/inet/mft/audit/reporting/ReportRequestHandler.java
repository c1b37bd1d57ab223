/*
 * An EventHandler whose single callback, onReportRequested, receives a ReportRequestEvent.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

public interface ReportRequestHandler extends EventHandler {

    void onReportRequested(ReportRequestEvent event);
}
