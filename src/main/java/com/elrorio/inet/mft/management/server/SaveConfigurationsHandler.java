/*
 * Handler contract through which a SaveConfigurationsEvent is delivered to handleEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public abstract interface SaveConfigurationsHandler
  extends EventHandler
{
  public abstract void handleEvent(SaveConfigurationsEvent event);
}
