/*
 * An EventHandler whose single callback, onReportsQueried, receives a ReportsQueryEvent.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

public interface ReportsQueryHandler extends EventHandler {

    void onReportsQueried(ReportsQueryEvent event);
}
