/*
 * Callback contract for handlers that receive AlgorithmNamesEvent dispatches.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface AlgorithmNamesEventHandler extends EventHandler
{
    void handleConfigurationEvent(AlgorithmNamesEvent event);
}
