package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Receives ManagerConnectedEvent through logManagerConnected, the method that event's accept
 * calls.
 */
public interface ManagerConnectedListener extends EventHandler {

    void logManagerConnected(ManagerConnectedEvent event);
}
