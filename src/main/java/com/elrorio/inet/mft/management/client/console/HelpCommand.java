package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

/**
 * The console's typed command for help, under the name of its request.
 */
public final class HelpCommand
  extends ConsoleCommand
{
  public HelpCommand()
  {
    // Name and usage both come from HelpRequest.commandName; the typed word follows that constant.
    super(HelpRequest.commandName, HelpRequest.commandName);
  }

  @Override
  public AbstractCommand createRequest(Session session, String argument)
  {
    return new HelpRequest(session);
  }
}
