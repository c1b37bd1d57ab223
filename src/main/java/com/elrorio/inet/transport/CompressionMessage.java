package com.elrorio.inet.transport;

/**
 * The terminal option that asks for a compressed session: on or off.
 */
public class CompressionMessage implements Message
{
  /**
   * HelloType writes this as 1 or 0, and any nonzero value read back means on.
   */
  private final boolean compressed;

  public CompressionMessage(boolean compressed)
  {
    this.compressed = compressed;
  }

  public boolean isCompressed()
  {
    return compressed;
  }
}
