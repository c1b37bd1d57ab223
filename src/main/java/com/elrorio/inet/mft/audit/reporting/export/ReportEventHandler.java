/*
 * Callback contract: implementations receive each ReportEvent through writeReport.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.util.event.EventHandler;

public interface ReportEventHandler extends EventHandler {

    void writeReport(ReportEvent event);
}
