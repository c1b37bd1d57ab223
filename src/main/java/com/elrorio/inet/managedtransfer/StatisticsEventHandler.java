package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 *  Interface that handles raw {@link ServiceNotificationEvent} events.
 *
 */
public interface StatisticsEventHandler extends EventHandler {
    void handleEvent(ServiceNotificationEvent event);
}
