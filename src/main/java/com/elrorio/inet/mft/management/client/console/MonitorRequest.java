/*
 * A console request that carries one string argument: the argument is checked when the request is
 * built and sent after the name. Handlers receive it through MonitorRequestHandler.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.AbstractCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The console's request for switching the monitoring of the server's events, as the argument says.
 */
public final class MonitorRequest
  extends AbstractCommand
{
  private final String argument;

  public MonitorRequest(Session session, String argument)
  {
    super(session);
    // Checked before the field is set, so a rejected argument never becomes a request.
    Assert.isValidString(argument);
    this.argument = argument;
  }

  public String getArgument()
  {
    return argument;
  }

  @Override
  public String getName()
  {
    return "monitor";
  }

  @Override
  public String getParametersString()
  {
    // The leading space keeps the argument apart from the name: argument "d1" gives " d1".
    return " " + argument;
  }

  /**
   * The cast throws ClassCastException for a handler that lacks MonitorRequestHandler.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ((MonitorRequestHandler)handler).handle(this);
  }
}
