package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;

import java.util.TimerTask;

/** The server's timer task that frees unused memory. */
class GarbageCollectTask extends TimerTask {

    GarbageCollectTask(ServerApplication application) {
        // The application is only checked for null; it is not kept.
        Assert.notNull(application);
    }

    public void run() {
        System.gc();
    }
}
