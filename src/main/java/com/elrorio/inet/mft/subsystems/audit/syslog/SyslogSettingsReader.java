/*
 * Read side of the syslog settings: host, port, process name and a task executor.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.task.TaskExecutor;

public interface SyslogSettingsReader {

    String getHost();

    int getPort();

    String getProcessName();

    TaskExecutor getExecutor();
}
