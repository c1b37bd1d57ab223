package com.elrorio.inet.transport;

import java.util.EventListener;

/**
 * Told by a {@link SftpClient} when it connects, disconnects and when its session sends data.
 */
public interface SessionListener extends EventListener
{
  /**
   * All three methods must be implemented, even by a listener that wants only the data.
   */
  void onConnected(ConnectedEvent event);

  void onDisconnected(DisconnectedEvent event);

  void onData(DataEvent event);
}
