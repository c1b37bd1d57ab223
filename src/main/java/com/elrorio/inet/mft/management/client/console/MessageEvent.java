/*
 * Command that carries a text line to show on a session. display wraps it in a RequestEvent and
 * dispatches it on its session; in ConsoleEventHandler that reaches the terminal. The name and
 * parameter prefix come from a label pair built at class load.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.protocol.Command;
import com.elrorio.inet.RequestEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class MessageEvent
  extends Command
{
  private final String text;
  /**
   * Index 0 holds the command name and index 1 the prefix put before the text.
   */
  private final static String[] labels = { decodeString(xorChars("")), decodeString(xorChars("")) };

  public MessageEvent(Session session, String text)
  {
    super(session);
    // The text is checked by Assert.isValidString before it is stored.
    Assert.isValidString(text);
    this.text = text;
  }

  public String getText()
  {
    return text;
  }

  @Override
  public String getName()
  {
    return labels[0];
  }

  @Override
  public String getParametersString()
  {
    // The parameter string is the prefix label followed directly by the text, with no separator
    // added.
    return labels[1] + text;
  }

  public void display()
  {
    // A HandleException from dispatch is swallowed, so callers of display never see it.
    try {
      new RequestEvent(getSession(), this).dispatch();
    }
    catch (HandleException ignored)
    {
    }
  }

  /**
   * The handler must implement MessageEventHandler, otherwise the cast fails.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ((MessageEventHandler)handler).handle(this);
  }

  /**
   * Changes only a one-character input by XOR; other lengths pass through unchanged.
   */
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ '|');
    }
    return chars;
  }

  // Decodes a string XORed with a repeating five-character key.
  private static String decodeString(char[] chars) {
    // The key char is chosen by the index mod 5; the decoded array is interned.
    for (int i = 0; i < chars.length; i++) {
      char cipher;
      switch (i % 5) {
      case 0:
        cipher = '\020';
        break;
      case 1:
        cipher = 'I';
        break;
      case 2:
        cipher = '7';
        break;
      case 3:
        cipher = 'w';
        break;
      default:
        cipher = '|';
      }
      chars[i] = (char)(chars[i] ^ cipher);
    }
    return new String(chars).intern();
  }
}
