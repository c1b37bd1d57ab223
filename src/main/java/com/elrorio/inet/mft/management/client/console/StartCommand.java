/*
 * Maps the console keyword "start" to a StartRequest and passes the typed text on unchanged as its
 * argument; StartRequest checks that text when it is built.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

/**
 * The console's typed command "start DOMAIN".
 */
public final class StartCommand
  extends ConsoleCommand
{
  public StartCommand()
  {
    super("start", "start DOMAIN");
  }

  @Override
  public AbstractCommand createRequest(Session session, String argument)
  {
    return new StartRequest(session, argument);
  }
}
