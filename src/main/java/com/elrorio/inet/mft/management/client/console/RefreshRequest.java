/*
 * A console request with no argument, named "refresh", which reaches its handler through
 * RefreshRequestHandler when dispatched.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.AbstractCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The console's request for reloading the server's configuration.
 */
public final class RefreshRequest
  extends AbstractCommand
{

  public RefreshRequest(Session session)
  {
    super(session);
  }

  @Override
  public String getName()
  {
    return "refresh";
  }

  @Override
  public String getParametersString()
  {
    // Empty because the request takes no argument, unlike MonitorRequest and StartRequest, which
    // put a space before theirs.
    return "";
  }

  /**
   * The cast throws ClassCastException for a handler that lacks RefreshRequestHandler.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ((RefreshRequestHandler)handler).handle(this);
  }
}
