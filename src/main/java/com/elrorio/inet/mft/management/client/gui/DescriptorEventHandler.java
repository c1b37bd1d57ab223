/*
 * Event handler callback that receives ResourceEvent instances through handle.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface DescriptorEventHandler extends EventHandler {
    void handle(ResourceEvent descriptorEvent);
}
