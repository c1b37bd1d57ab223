/*
 * An event named "auth" with no parameters, delivered to handlers through AuthRequestHandler.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.AbstractCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The console's request for signing in to the server's manager again.
 */
public final class AuthRequest
  extends AbstractCommand
{

  public AuthRequest(Session session)
  {
    super(session);
  }

  @Override
  public String getName()
  {
    return "auth";
  }

  @Override
  public String getParametersString()
  {
    return "";
  }

  /**
   * A handler of any other type makes this cast throw ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ((AuthRequestHandler)handler).handle(this);
  }
}
