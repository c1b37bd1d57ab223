/*
 * Callback for handlers that decide whether a service access request is allowed.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceAccessRequestHandler extends EventHandler {

    void handleAccessRequest(ServiceAccessRequest serviceAccessRequest);
}
