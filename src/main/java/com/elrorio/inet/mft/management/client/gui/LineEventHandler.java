/*
 * Event handler contract whose single callback receives a ClientEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface LineEventHandler extends EventHandler {
   void onClientEvent(ClientEvent event);
}
