/*
 * Maps the typed word "auth" to an AuthRequest on the console's session, ignoring any argument.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

/**
 * The console's typed command "auth".
 */
public final class AuthCommand
  extends ConsoleCommand
{
  public AuthCommand()
  {
    super("auth", "auth");
  }

  @Override
  public AbstractCommand createRequest(Session session, String argument)
  {
    return new AuthRequest(session);
  }
}
