/*
 * Declares the single callback through which a ServiceDescriptorEvent reaches its bound handlers.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/** Handles {@link ServiceDescriptorEvent}. */
public interface ConfigEventHandler extends EventHandler {

    void handleConfig(ServiceDescriptorEvent event);
}
