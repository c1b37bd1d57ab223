/*
 * A console request with no argument, named "notice", which reaches its handler through
 * NoticeRequestHandler when dispatched.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.AbstractCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The console's request for the notice shown to the console's user.
 */
public final class NoticeRequest
  extends AbstractCommand
{

  public NoticeRequest(Session session)
  {
    super(session);
  }

  @Override
  public String getName()
  {
    return "notice";
  }

  @Override
  public String getParametersString()
  {
    // Empty because the request takes no argument, unlike MonitorRequest and StartRequest, which
    // put a space before theirs.
    return "";
  }

  /**
   * The cast throws ClassCastException for a handler that lacks NoticeRequestHandler.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ((NoticeRequestHandler)handler).handle(this);
  }
}
