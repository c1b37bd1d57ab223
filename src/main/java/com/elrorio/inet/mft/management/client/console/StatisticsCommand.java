package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

/**
 * The console's typed command for a domain's statistics, under the name of its request.
 */
public final class StatisticsCommand
  extends ConsoleCommand
{
  public StatisticsCommand()
  {
    // Joins labels[0], labels[1] and "DOMAIN" with no space added, so any separator must come from
    // labels[1].
    super(StatisticsRequest.labels[0], StatisticsRequest.labels[0] + StatisticsRequest.labels[1] + "DOMAIN");
  }

  @Override
  public AbstractCommand createRequest(Session session, String argument)
  {
    return new StatisticsRequest(session, argument);
  }
}
