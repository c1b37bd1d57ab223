/*
 * Event handler contract for receiving DescriptorQuery service events.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler extends EventHandler {

    public abstract void onServiceEvent(DescriptorQuery query);
}
