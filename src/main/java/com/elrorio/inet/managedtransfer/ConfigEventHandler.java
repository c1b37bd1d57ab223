package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 *  Interface that handles raw {@link ServiceDescriptorRequest} events.
 *
 */
public interface ConfigEventHandler extends EventHandler {
    void handleEvent(ServiceDescriptorRequest request);
}
