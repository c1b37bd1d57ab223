package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link StatisticsRequest} events: the event calls it when dispatched to it.
 */
public interface StatisticsRequestHandler extends EventHandler {

    /**
     * Handles a {@link StatisticsRequest}.
     * @param event the event
     */
    void handle(StatisticsRequest event);
}
