package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.AbstractCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The console's request for the information about the console client, asked for by its user.
 */
public final class InfoRequest
  extends AbstractCommand
{

  /** Read by the console's handlers to end their loops early; set only in a start. */
  public static boolean controlFlag;

  /**
   * Made by the terminal for an empty line, not from a typed command.
   */
  public InfoRequest(Session session)
  {
    super(session);
  }

  @Override
  public String getName()
  {
    return "info";
  }

  @Override
  public String getParametersString()
  {
    return "";
  }

  /**
   * The handler must implement InfoRequestHandler, or the cast throws.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ((InfoRequestHandler)handler).handle(this);
  }
}
