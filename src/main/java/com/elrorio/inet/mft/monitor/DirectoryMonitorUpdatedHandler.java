/*
 * Callback for DirectoryMonitorUpdatedEvent, invoked through that event's accept method.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorUpdatedHandler extends EventHandler {

    void onUpdated(DirectoryMonitorUpdatedEvent directoryMonitorUpdatedEvent);
}
