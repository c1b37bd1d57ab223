/*
 * Callback interface through which handlers receive EmailConfigEvent notifications.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface EmailConfigEventHandler extends EventHandler {
  void handleServiceEvent(EmailConfigEvent event);
}
