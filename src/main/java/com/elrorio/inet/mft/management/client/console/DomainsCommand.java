/*
 * Maps the console keyword "domains" to a DomainsRequest for the given session; any typed argument
 * is dropped, since the request carries none.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

/**
 * The console's typed command "domains".
 */
public final class DomainsCommand
  extends ConsoleCommand
{
  public DomainsCommand()
  {
    super("domains", "domains");
  }

  @Override
  public AbstractCommand createRequest(Session session, String argument)
  {
    return new DomainsRequest(session);
  }
}
