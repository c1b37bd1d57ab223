package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 *  Interface that handles raw {@link StatisticsEvent} events.
 *
 */
public interface StatisticsEventHandler extends EventHandler {
    void handleEvent(StatisticsEvent event);
}
