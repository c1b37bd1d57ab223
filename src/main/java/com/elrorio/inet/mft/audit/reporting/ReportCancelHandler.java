/*
 * An EventHandler whose single callback, onReportCancelled, receives a ReportCancelEvent.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

public interface ReportCancelHandler extends EventHandler {

    void onReportCancelled(ReportCancelEvent event);
}
