/*
 * Console quit command with no parameters: getName returns a fixed name built at class load, and
 * dispatch casts the handler to QuitRequestHandler, which in ConsoleEventHandler notifies the
 * manager and exits the JVM.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.AbstractCommand;
import com.elrorio.util.event.EventHandler;

public final class QuitRequest
  extends AbstractCommand
{
  /**
   * Package-visible name that getName returns.
   */
  final static String commandName = decodeString(xorChars(""));

  public QuitRequest(Session session)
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
   * Double dispatch: the bound handler must implement QuitRequestHandler, or the cast throws
   * ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ((QuitRequestHandler)handler).handle(this);
  }

  /**
   * Changes only a one-character input by XOR; input of any other length is returned unchanged.
   */
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 'i');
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
        cipher = '&';
        break;
      case 1:
        cipher = '\032';
        break;
      case 2:
        cipher = 'A';
        break;
      case 3:
        cipher = '\b';
        break;
      default:
        cipher = 'i';
      }
      chars[i] = (char)(chars[i] ^ cipher);
    }
    return new String(chars).intern();
  }
}
