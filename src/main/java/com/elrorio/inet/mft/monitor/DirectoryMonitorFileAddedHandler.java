/*
 * Callback for DirectoryMonitorFileAddedEvent, called from that event's accept method.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorFileAddedHandler extends EventHandler {

    void onFileAdded(DirectoryMonitorFileAddedEvent directoryMonitorEvent);
}
