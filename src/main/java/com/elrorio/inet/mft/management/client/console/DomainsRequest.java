/*
 * A console request with no argument, named "domains", which reaches its handler through
 * DomainsRequestHandler when dispatched.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.AbstractCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The console's request for the list of the server's domains.
 */
public final class DomainsRequest
  extends AbstractCommand
{

  public DomainsRequest(Session session)
  {
    super(session);
  }

  @Override
  public String getName()
  {
    return "domains";
  }

  @Override
  public String getParametersString()
  {
    // Empty because the request takes no argument, unlike MonitorRequest and StartRequest, which
    // put a space before theirs.
    return "";
  }

  /**
   * The cast throws ClassCastException for a handler that lacks DomainsRequestHandler.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ((DomainsRequestHandler)handler).handle(this);
  }
}
