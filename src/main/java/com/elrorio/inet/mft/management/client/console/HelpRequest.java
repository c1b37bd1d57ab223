/*
 * Console help command with no parameters: its name is a fixed string built at class load, and
 * dispatch casts the handler to HelpRequestHandler, which in ConsoleEventHandler lists the usage
 * of every command.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.AbstractCommand;
import com.elrorio.util.event.EventHandler;

public final class HelpRequest
  extends AbstractCommand
{
  /**
   * Package-visible name that getName returns.
   */
  final static String commandName = decodeString(xorChars(""));

  public HelpRequest(Session session)
  {
    super(session);
  }

  @Override
  public String getName()
  {
    return commandName;
  }

  @Override
  public String getParametersString()
  {
    return "";
  }

  /**
   * Double dispatch: the handler bound for this type must implement HelpRequestHandler, otherwise
   * the cast throws ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ((HelpRequestHandler)handler).handle(this);
  }

  /**
   * Changes only a one-character input by XOR; input of any other length comes back unchanged.
   */
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 'M');
    }
    return chars;
  }

  // Decodes a string XORed with a repeating five-character key.
  private static String decodeString(char[] chars) {
    // The key char cycles with the index mod 5; the result is interned.
    for (int i = 0; i < chars.length; i++) {
      char cipher;
      switch (i % 5) {
      case 0:
        cipher = 'P';
        break;
      case 1:
        cipher = '\003';
        break;
      case 2:
        cipher = 'r';
        break;
      case 3:
        cipher = 'X';
        break;
      default:
        cipher = 'M';
      }
      chars[i] = (char)(chars[i] ^ cipher);
    }
    return new String(chars).intern();
  }
}
