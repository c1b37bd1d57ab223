/*
 * Callback for DirectoryMonitorQuotaExceededEvent, called from that event's accept method.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorQuotaExceededHandler extends EventHandler {

    void onQuotaExceeded(DirectoryMonitorQuotaExceededEvent directoryMonitorEvent);
}
