/*
 * Callback for DirectoryMonitorFileChangedEvent, called from that event's accept method.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorFileChangedHandler extends EventHandler {

    void onFileChanged(DirectoryMonitorFileChangedEvent directoryMonitorEvent);
}
