package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ServiceRequest} events: the event calls it when dispatched to it.
 */
public interface StringArgumentCommandHandler extends EventHandler {

    /**
     * Handles a {@link ServiceRequest}.
     * @param event the event
     */
    void onServiceRequest(ServiceRequest event);
}
