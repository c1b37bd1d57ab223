/*
 * Declares the event-handler callback that receives ServiceConfigurationEvent events.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceStopHandler extends EventHandler {

    void onEvent(ServiceConfigurationEvent anEvent);

}
