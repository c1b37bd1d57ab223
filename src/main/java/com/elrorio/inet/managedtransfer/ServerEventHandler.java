package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 *  Interface that handles raw {@link ServiceErrorEvent} events.
 *
 */
public interface ServerEventHandler extends EventHandler {
    void handleEvent(ServiceErrorEvent event);
}
