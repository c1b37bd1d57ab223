package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationDisposedEvent;

/** The server's shutdown hook: disposes the server's parts, then stops its file manager. */
class ApplicationShutdownTask implements Runnable {

    private final ServerApplication application;

    ApplicationShutdownTask(ServerApplication application) {
        Assert.notNull(application);
        this.application = application;
    }

    public void run() {
        try {
            new ApplicationDisposedEvent(application).fire();
        } finally {
            // In finally, so the file manager stops even when a disposal listener throws.
            ServerApplication.shutdownFileManager(application);
        }
    }
}
