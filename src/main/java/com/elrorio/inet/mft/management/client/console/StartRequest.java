/*
 * A console request that carries one string argument: the argument is checked when the request is
 * built and sent after the name. Handlers receive it through StartRequestHandler.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.AbstractCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The console's request for starting the domain that the argument names.
 */
public final class StartRequest
  extends AbstractCommand
{
  private final String argument;

  public StartRequest(Session session, String argument)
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
    return "start";
  }

  @Override
  public String getParametersString()
  {
    // The leading space keeps the argument apart from the name: argument "d1" gives " d1".
    return " " + argument;
  }

  /**
   * The cast throws ClassCastException for a handler that lacks StartRequestHandler.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ((StartRequestHandler)handler).handle(this);
  }
}
