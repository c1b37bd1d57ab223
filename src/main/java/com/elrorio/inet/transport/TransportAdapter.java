package com.elrorio.inet.transport;

/**
 * A {@link TransportListener} that ignores what it is told; subclasses take what they need.
 */
public class TransportAdapter implements TransportListener
{
  /**
   * Does nothing, so a subclass overrides only the events it wants.
   */
  public void dataReceived(DataEvent event)
  {
  }
}
