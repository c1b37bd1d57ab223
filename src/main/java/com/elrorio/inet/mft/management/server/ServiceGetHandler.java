/*
 * Callback contract for handlers that answer a ServiceRequestEvent2 through onGet.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceGetHandler extends EventHandler {

    void onGet(ServiceRequestEvent2 serviceRequestEvent2);

}
