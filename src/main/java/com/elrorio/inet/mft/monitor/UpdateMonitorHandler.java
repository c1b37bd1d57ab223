/*
 * Receives UpdateMonitorEvent; DirectoryMonitorService adds or replaces a monitor by name.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface UpdateMonitorHandler extends EventHandler {

    void handleUpdate(UpdateMonitorEvent updateMonitorEvent);
}
