/*
 * Callback interface through which LogConfigurationEvent delivers itself to handlers.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface LogConfigurationHandler extends EventHandler {
    public void handleLogConfiguration(LogConfigurationEvent event);
}
