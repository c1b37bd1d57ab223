/*
 * Callback contract for handlers that answer a ServiceRequestEvent3 through onSet.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceSetHandler extends EventHandler {

    void onSet(ServiceRequestEvent3 serviceRequestEvent3);

}
