/*
 * Callback for DirectoryMonitorFileDeletedEvent, called from that event's accept method.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorFileDeletedHandler extends EventHandler {

    void onFileDeleted(DirectoryMonitorFileDeletedEvent directoryMonitorEvent);
}
