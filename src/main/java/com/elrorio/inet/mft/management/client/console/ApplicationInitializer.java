/*
 * Registers itself on the event context as the handler for the init request, and when that request
 * arrives it creates the console event handler on the same context, which then binds the start and
 * disposed events.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;

public class ApplicationInitializer
  implements InitApplicationRequest.Handler
{
  private final EventContext context;

  public ApplicationInitializer(EventContext context)
  {
    Assert.notNull(context);
    this.context = context;
    context.bind(InitApplicationRequest.class, this);
  }

  public void handle(InitApplicationRequest request)
  {
    new ConsoleEventHandler(context);
  }
}
