package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

/**
 * The console's typed command for quitting, under the name of its request.
 */
public final class QuitCommand
  extends ConsoleCommand
{
  public QuitCommand()
  {
    // Name from QuitRequest.commandName; end of input also yields a QuitRequest, without this
    // command.
    super(QuitRequest.commandName, QuitRequest.commandName);
  }

  @Override
  public AbstractCommand createRequest(Session session, String argument)
  {
    return new QuitRequest(session);
  }
}
