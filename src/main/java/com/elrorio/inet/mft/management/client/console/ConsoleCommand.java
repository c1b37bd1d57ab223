package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

/**
 * A command that the console's user types: its name (the first word typed), its usage, and the
 * request it makes of the rest of the line.
 */
public abstract class ConsoleCommand
{
  private final String name;
  private final String usage;

  /**
   * The name is the first word typed; the usage may add argument placeholders, as "start DOMAIN".
   * createRequest may throw IllegalArgumentException for a bad argument, which the terminal turns
   * into a notice.
   */
  protected ConsoleCommand(String name, String usage)
  {
    this.name = name;
    this.usage = usage;
  }

  public String getName()
  {
    return name;
  }

  public String getUsage()
  {
    return usage;
  }

  /**
   * Makes the request of this command.
   * @param session the console's session
   * @param argument the rest of the typed line, trimmed (empty when none)
   */
  public abstract AbstractCommand createRequest(Session session, String argument);
}
