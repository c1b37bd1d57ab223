/*
 * Event value carrying the host and port of a new connection, with the source kept by EventObject;
 * SftpClient builds one from its own host and port and hands it to each listener's onConnected.
 */
package com.elrorio.inet.transport;

import java.util.EventObject;

public class ConnectedEvent extends EventObject
{
  private String host;
  private int port;

  private static final String[] MESSAGES = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};


  public ConnectedEvent(Object source, String host, int port)
  {
    super(source);
    this.host = host;
    this.port = port;
  }

  public String getHost()
  {
    return host;
  }

  public int getPort()
  {
    return port;
  }

  @Override
  public String toString()
  {
    // String concatenation renders a null host as "null"; the port is appended last.
    return MESSAGES[1] + host + MESSAGES[0] + port;
  }

    private static char[] toXorChars(String source)
    {
        char[] chars = source.toCharArray();
        // Only a one-char input gets its char flipped before xorDecode applies the five-position
        // mask cycle.
        if(chars.length == 1)
        {
            chars[0] ^= 0x24;
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, n = chars.length; i < n; i++)
        {
            char c = chars[i];
            int mask = 0;
            switch(i % 5){
                case 0: mask = 0x06; break;
                case 1: mask = 0x12; break;
                case 2: mask = 0x60; break;
                case 3: mask = 0x0a; break;
                default: mask = 0x24; break;
            }
            chars[i] = (char)(c ^ mask);
        }
        return new String(chars).intern();
    }

}
