/*
 * Event handler type with one callback, addTransportServiceClass, taking a
 * TransportServiceClassesEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface TransportServiceClassesHandler extends EventHandler {

  void addTransportServiceClass(TransportServiceClassesEvent e);
}
