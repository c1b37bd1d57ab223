package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

/**
 * The console's typed command "help".
 */
public final class HelpCommand
  extends ConsoleCommand
{
  public HelpCommand()
  {
    super("help", "help");
  }

  @Override
  public AbstractCommand createRequest(Session session, String argument)
  {
    return new HelpRequest(session);
  }
}
