/*
 * Handler contract whose one callback receives a WebConfigurationEvent2.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface WebConfigurationEventListener extends EventHandler {
    void handle(WebConfigurationEvent2 event);
}
