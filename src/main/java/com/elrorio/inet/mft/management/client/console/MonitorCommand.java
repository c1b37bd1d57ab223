/*
 * Maps the console keyword "monitor" to a MonitorRequest and passes the typed text on unchanged as
 * its argument; MonitorRequest checks that text when it is built.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

/**
 * The console's typed command "monitor DOMAIN".
 */
public final class MonitorCommand
  extends ConsoleCommand
{
  public MonitorCommand()
  {
    super("monitor", "monitor DOMAIN");
  }

  @Override
  public AbstractCommand createRequest(Session session, String argument)
  {
    return new MonitorRequest(session, argument);
  }
}
