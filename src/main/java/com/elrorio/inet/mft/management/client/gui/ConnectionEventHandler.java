/*
 * Callback contract for handlers that receive a ResourceDescriptorEvent through the shared event
 * framework.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ConnectionEventHandler
    extends EventHandler
{
    void handle(ResourceDescriptorEvent event);
}
