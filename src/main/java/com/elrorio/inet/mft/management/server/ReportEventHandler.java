package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public abstract interface ReportEventHandler
  extends EventHandler
{
  public abstract void handleEvent(SaveConfigurationsEvent event);
}
