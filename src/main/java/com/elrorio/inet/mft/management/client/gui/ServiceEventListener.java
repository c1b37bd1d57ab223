package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Gives the editor panel of a service descriptor whose type it knows.
 */
public interface ServiceEventListener extends EventHandler {

    /**
     * Called with each service lookup event dispatched to this handler.
     */
    void handle(ServiceLookupEvent event);
}
