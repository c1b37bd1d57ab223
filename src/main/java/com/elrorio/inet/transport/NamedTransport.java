package com.elrorio.inet.transport;

/**
 * A {@link Transport} and the subsystem that a connection over it runs.
 */
public class NamedTransport
{
  private final Transport transport;
  /**
   * Not checked here; null is kept as it is.
   */
  private final String subsystem;

  public NamedTransport(Transport transport, String subsystem)
  {
    this.transport = transport;
    this.subsystem = subsystem;
  }

  public Transport getTransport()
  {
    return transport;
  }

  public String getSubsystem()
  {
    return subsystem;
  }
}
