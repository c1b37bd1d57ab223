/*
 * Runs at JVM shutdown, including after System.exit, and fires the disposed event on the
 * application so that the bound handlers can cancel work.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.application.ApplicationDisposedEvent;

class ShutdownHook
  implements Runnable
{
  final ConsoleClientApplication application;

  ShutdownHook(ConsoleClientApplication application)
  {
    this.application = application;
  }

  public void run()
  {
    new ApplicationDisposedEvent(application).fire();
  }
}
