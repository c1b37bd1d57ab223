/*
 * Event handler type whose one callback, handleWebDavEvent, receives a TimestampEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface WebDavEventHandler extends EventHandler {

  public void handleWebDavEvent(TimestampEvent e);
}
