/*
 * Callback for DirectoryMonitorDeletedEvent, invoked through that event's accept method.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorDeletedHandler extends EventHandler {

    void onDeleted(DirectoryMonitorDeletedEvent directoryMonitorDeletedEvent);
}
