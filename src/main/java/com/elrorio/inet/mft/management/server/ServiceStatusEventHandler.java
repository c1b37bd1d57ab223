/*
 * Handler contract whose handleEvent receives a DomainSaveTask rather than an event object.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public abstract interface ServiceStatusEventHandler
  extends EventHandler
{
  public abstract void handleEvent(DomainSaveTask task);
}
