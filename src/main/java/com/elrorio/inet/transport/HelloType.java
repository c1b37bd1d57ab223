package com.elrorio.inet.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The {@link MessageType} of a {@link CompressionMessage} in the options that a session's
 * terminal request carries: the id byte, then the value as a 32 bit number (1 on, 0 off),
 * the way terminal options are written.
 */
public class HelloType implements MessageType
{
  public static final int ID = 1;

  public int getId()
  {
    return ID;
  }

  public Class getMessageClass()
  {
    return CompressionMessage.class;
  }

  public void encode(Message message, OutputStream out) throws IOException
  {
    int value = ((CompressionMessage)message).isCompressed() ? 1 : 0;
    // The id byte first, then the value most significant byte first: on is written as 01 00 00 00
    // 01.
    out.write(ID);
    out.write(value >>> 24);
    out.write(value >>> 16);
    out.write(value >>> 8);
    out.write(value);
  }

  public Message decode(InputStream in) throws IOException
  {
    int value = 0;
    for (int i = 0; i < 4; i++)
    {
      int b = in.read();
      if (b == -1)
      {
        // The stream ended inside the four value bytes.
        throw new IOException();
      }
      // The four bytes are joined high byte first; any nonzero result reads as on, so 00 00 01 00
      // is on too.
      value = (value << 8) | b;
    }
    return new CompressionMessage(value != 0);
  }
}
