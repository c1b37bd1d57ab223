/*
 * Exposes a SyslogServiceDescriptor as both settings reader and settings writer. Host, port and
 * process name pass straight through to the descriptor, so every write changes the descriptor
 * itself. The executor is not stored; getExecutor builds one from the threading flag chosen when
 * the adapter was created.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.Assert;
import com.elrorio.util.task.SameThreadExecutor;
import com.elrorio.util.task.SingleThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

final class SyslogSettingsAdapter implements SyslogSettingsReader, SyslogSettingsWriter {

    /**
     * Rejects a null descriptor before an adapter is built.
     */
    public static SyslogSettingsAdapter forDescriptor(SyslogServiceDescriptor descriptor, boolean singleThreaded) {
        Assert.notNull(descriptor);
        return new SyslogSettingsAdapter(descriptor, singleThreaded);
    }

    public static SyslogSettingsAdapter createDefault() {
        // Uses a fresh descriptor with the threading flag off.
        return new SyslogSettingsAdapter(new SyslogServiceDescriptor(), false);
    }

    private final SyslogServiceDescriptor descriptor;
    private boolean singleThreaded;

    private SyslogSettingsAdapter(SyslogServiceDescriptor descriptor, boolean singleThreaded) {
        this.descriptor = descriptor;
        this.singleThreaded = singleThreaded;
    }

    public SyslogServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public void setHost(String host) {
        descriptor.setHost(host);
    }

    public int getPort() {
        return descriptor.getPort();
    }

    public void setPort(int port) {
        descriptor.setPort(port);
    }

    public String getProcessName() {
        return descriptor.getProcessName();
    }

    public void setProcessName(String processName) {
        descriptor.setProcessName(processName);
    }

    public TaskExecutor getExecutor() {
        // Builds a new executor on every call, so no two calls return the same instance; the flag
        // picks SingleThreadedExecutor(true) or SameThreadExecutor.
        return singleThreaded ? new SingleThreadedExecutor(true) : new SameThreadExecutor();
    }

    public void setExecutor(TaskExecutor executor) {
        // The executor is derived from the threading flag; nothing is stored.
    }
}
