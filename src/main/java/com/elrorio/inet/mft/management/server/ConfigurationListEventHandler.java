/*
 * Callback contract for handlers that receive a ConfigurationListEvent through the event
 * framework.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationListEventHandler extends EventHandler {

    void onEvent(ConfigurationListEvent event);

}
