/*
 * Callback contract for handlers that receive WebConfigurationEvent dispatches.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceStateEventHandler extends EventHandler
{
    void handleStateEvent(WebConfigurationEvent event);
}
