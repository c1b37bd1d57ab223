/*
 * Console statistics command carrying a server name. The name is checked at construction, returned
 * to the handler through getServerName and appended to a label to form the parameter string.
 * Dispatch casts the handler to StatisticsRequestHandler, which in ConsoleEventHandler runs a
 * statistics task for that server.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.AbstractCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StatisticsRequest
  extends AbstractCommand
{
  private final String serverName;
  /**
   * Index 0 is the command name and index 1 the prefix before the server name; the labels are
   * package-visible.
   */
  final static String[] labels = { decodeString(xorChars("")), decodeString(xorChars("")) };

  public StatisticsRequest(Session session, String serverName)
  {
    super(session);
    // The server name must pass Assert.isValidString before it is stored.
    Assert.isValidString(serverName);
    this.serverName = serverName;
  }

  public String getServerName()
  {
    return serverName;
  }

  @Override
  public String getName()
  {
    return labels[0];
  }

  @Override
  public String getParametersString()
  {
    // The prefix and server name are joined directly, so a prefix p and server s give ps.
    return labels[1] + serverName;
  }

  /**
   * The bound handler must implement StatisticsRequestHandler, or the cast fails.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ((StatisticsRequestHandler)handler).handle(this);
  }

  /**
   * Changes only a one-character input by XOR; other lengths pass through unchanged.
   */
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ '=');
    }
    return chars;
  }

  // Decodes a string XORed with a repeating five-character key.
  private static String decodeString(char[] chars) {
    // The key char is chosen by the index mod 5; the result is interned.
    for (int i = 0; i < chars.length; i++) {
      char cipher;
      switch (i % 5) {
      case 0:
        cipher = 'f';
        break;
      case 1:
        cipher = 'J';
        break;
      case 2:
        cipher = '{';
        break;
      case 3:
        cipher = '"';
        break;
      default:
        cipher = '=';
      }
      chars[i] = (char)(chars[i] ^ cipher);
    }
    return new String(chars).intern();
  }
}
