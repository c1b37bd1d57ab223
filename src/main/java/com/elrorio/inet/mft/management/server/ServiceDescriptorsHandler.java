/*
 * Callback for handlers that receive a service descriptors event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceDescriptorsHandler extends EventHandler {

    void handleServiceDescriptors(ServiceDescriptorsEvent serviceDescriptorsEvent);
}
