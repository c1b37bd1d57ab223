/*
 * Receives ListMonitorsEvent; DirectoryMonitorService answers it with its configured monitors.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface ListMonitorsHandler extends EventHandler {

    void handleListRequest(ListMonitorsEvent listMonitorsEvent);
}
