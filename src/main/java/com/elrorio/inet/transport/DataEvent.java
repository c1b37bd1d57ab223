package com.elrorio.inet.transport;

import java.util.EventObject;

/**
 * Text that a connection's session sent, handed to its listeners.
 */
public class DataEvent extends EventObject
{
  /**
   * The text as it was handed to the constructor; nothing here changes it afterwards.
   */
  private String data;

  public DataEvent(Object source, String data)
  {
    super(source);
    this.data = data;
  }

  public String getData()
  {
    return data;
  }
}
