package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Receives LogRotatedEvent, with the old and new paths, through onLogRotated.
 */
public interface LogRotatedListener extends EventHandler {

    void onLogRotated(LogRotatedEvent event);
}
