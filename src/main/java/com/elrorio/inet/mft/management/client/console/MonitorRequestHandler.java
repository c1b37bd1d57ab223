package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link MonitorRequest} events: the event calls it when dispatched to it.
 */
public interface MonitorRequestHandler extends EventHandler {

    /**
     * Handles a {@link MonitorRequest}.
     * @param event the event
     */
    void handle(MonitorRequest event);
}
