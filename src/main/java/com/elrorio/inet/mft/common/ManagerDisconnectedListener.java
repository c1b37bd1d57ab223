package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Receives ManagerDisconnectedEvent through logManagerDisconnected, the method that event's accept
 * calls.
 */
public interface ManagerDisconnectedListener extends EventHandler {

    void logManagerDisconnected(ManagerDisconnectedEvent event);
}
