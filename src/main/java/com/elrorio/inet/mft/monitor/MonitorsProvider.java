/*
 * Supplies the initial monitors that DirectoryMonitorService registers on construction.
 */
package com.elrorio.inet.mft.monitor;

public interface MonitorsProvider {

    DirectoryMonitor[] getMonitors();
}
