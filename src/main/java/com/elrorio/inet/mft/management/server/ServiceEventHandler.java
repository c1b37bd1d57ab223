package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link ServiceRequestEvent} and {@link ServiceEvent}; an implementer answers the
 * events it binds, the other method does nothing.
 */
public interface ServiceEventHandler extends EventHandler {

    default void listServices(ServiceRequestEvent event) {
    }

    default void handleServiceEvent(ServiceEvent serviceEvent) {
    }
}
