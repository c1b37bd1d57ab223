package com.elrorio.inet.transport;

import java.util.EventListener;

/**
 * Told of the text that a {@link SshConnection}'s session sends.
 */
public interface TransportListener extends EventListener
{
  /**
   * Called for each block of text the session sends.
   */
  void dataReceived(DataEvent event);
}
