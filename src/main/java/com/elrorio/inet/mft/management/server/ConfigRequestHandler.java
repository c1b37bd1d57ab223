/*
 * Callback contract for handlers that add configuration to a ConfigurationEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigRequestHandler extends EventHandler {

    void onConfigRequest(ConfigurationEvent event);

}
