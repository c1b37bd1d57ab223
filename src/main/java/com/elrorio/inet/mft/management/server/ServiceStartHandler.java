/*
 * Declares the event-handler callback that receives ServiceDescriptorEvent2 events.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceStartHandler extends EventHandler {

    void onEvent(ServiceDescriptorEvent2 anEvent);

}
