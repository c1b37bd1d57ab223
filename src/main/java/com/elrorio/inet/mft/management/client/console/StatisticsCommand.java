package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

/**
 * The console's typed command "statistics DOMAIN".
 */
public final class StatisticsCommand
  extends ConsoleCommand
{
  public StatisticsCommand()
  {
    super("statistics", "statistics DOMAIN");
  }

  @Override
  public AbstractCommand createRequest(Session session, String argument)
  {
    return new StatisticsRequest(session, argument);
  }
}
