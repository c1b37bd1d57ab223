/*
 * Receives DeleteMonitorEvent; DirectoryMonitorService implements it to stop and drop a monitor.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DeleteMonitorHandler extends EventHandler {

    void handleDelete(DeleteMonitorEvent deleteMonitorEvent);
}
