package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/** Handles {@link CountPermissionRequest}: denies an account beyond the licence's limit. */
public interface CountPermissionHandler extends EventHandler {

    /**
     * Called for each CountPermissionRequest; denies accounts beyond the licence's limit.
     */
    void checkDeviceLimit(CountPermissionRequest request);
}
