/*
 * Event handler type whose single callback receives a DatastoreChangedEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface DatastoreChangedHandler extends EventHandler {

  void handleServiceEvent(DatastoreChangedEvent e);
}
