/*
 * Maps the console keyword "refresh" to a RefreshRequest for the given session; any typed argument
 * is dropped, since the request carries none.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

/**
 * The console's typed command "refresh".
 */
public final class RefreshCommand
  extends ConsoleCommand
{
  public RefreshCommand()
  {
    super("refresh", "refresh");
  }

  @Override
  public AbstractCommand createRequest(Session session, String argument)
  {
    return new RefreshRequest(session);
  }
}
