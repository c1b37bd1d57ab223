/*
 * Describes one changed file under a monitored directory, carrying the monitor and the File.
 * accept casts the handler to DirectoryMonitorFileChangedHandler and calls onFileChanged.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.io.File;

public class DirectoryMonitorFileChangedEvent extends AbstractDirectoryMonitorEvent {

    private final File file;

    public DirectoryMonitorFileChangedEvent(EventContext context, DirectoryMonitor monitor, File file) {
        super(context, monitor);
        Assert.notNull(file);
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    /**
     * Returns the absolute path string rather than the File; a relative File is resolved against
     * the current working directory at call time.
     */
    public String getFile() {
        return file.getAbsolutePath();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorFileChangedHandler) eventHandler).onFileChanged(this);
    }

}
