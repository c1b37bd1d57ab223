package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

/**
 * The console's typed command "quit".
 */
public final class QuitCommand
  extends ConsoleCommand
{
  public QuitCommand()
  {
    super("quit", "quit");
  }

  @Override
  public AbstractCommand createRequest(Session session, String argument)
  {
    return new QuitRequest(session);
  }
}
