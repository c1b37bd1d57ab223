package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/** Handles {@link LicenseEvent}: gives the licence in force. */
public interface LogEventHandler extends EventHandler {

    /**
     * Each bound handler receives the LicenseEvent here.
     */
    void handleLog(LicenseEvent event);
}
