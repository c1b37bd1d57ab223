/*
 * Callback interface whose handle method receives a ServiceMessageEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler4 extends EventHandler {
    public void handle(ServiceMessageEvent event);
}
