/*
 * Target that DirectoryMonitorService.publishMonitors fills with the configured monitors.
 */
package com.elrorio.inet.mft.monitor;

public interface MonitorsReceiver {

    void setMonitors(DirectoryMonitor[] monitors);
}
