package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Result event handler.
 */
public interface ResultEventHandler extends EventHandler {

    /**
     * Handles the result event.
     *
     * @param event the event.
     */
    public void handleResult(ServiceDescriptorDomainEvent event);
}
