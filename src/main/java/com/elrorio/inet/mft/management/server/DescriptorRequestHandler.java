package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface DescriptorRequestHandler extends EventHandler {

    /**
     * Processes a descriptor request event.
     *
     * @param event the event.
     */
    public void handleRequest(DescriptorRequestEvent event);
}
