package com.elrorio.inet.transport;

import com.elrorio.inet.LogSettings;
import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * The log settings of the SSH transports that a {@link TransportConnector} opens.
 */
public class TransportSettings extends LogSettings
{
  /**
   * The same as setLevel and setStream, under the names the transport settings use.
   */
  public void setLogLevel(Logger.Level level)
  {
    setLevel(level);
  }

  public void setLogStream(PrintStream stream)
  {
    setStream(stream);
  }
}
