package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link OpenRequest} events: the event calls it when dispatched to it.
 */
public interface OpenRequestListener extends EventHandler {

    /**
     * Called by OpenRequest.accept with the dispatched request itself.
     */
    void processRequest(OpenRequest request);
}
