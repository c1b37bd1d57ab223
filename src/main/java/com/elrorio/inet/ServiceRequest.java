/*
 * Command holding one text argument, which Assert.isValidString must accept at construction. Its
 * name and the label placed before the text are strings built at class load, and accept routes the
 * command to StringArgumentCommandHandler.onServiceRequest.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ServiceRequest
  extends Command {
  private final String text;
  private static final String[] strings = { decodeString(toMaskedChars("")), decodeString(toMaskedChars("")) };

  public ServiceRequest(Session session, String text)
  {
    super(session);
    Assert.isValidString(text);
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public String getName() {
    return strings[1];
  }

  public String getParametersString() {
    // The label in strings[0] is joined directly to the text with no separator added here, so any
    // spacing must come from the label itself.
    return strings[0] + text;
  }

  protected void accept(EventHandler handler) {
    ((StringArgumentCommandHandler)handler).onServiceRequest(this);
  }

  private static char[] toMaskedChars(String key) {
    char[] chars = key.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 'x';
    return chars;
  }

  /**
   * XORs each character in place with the key for its index modulo 5, then interns the result.
   */
  private static String decodeString(char[] chars) {
    int i = 0; for (int n = chars.length; i < n; i++)
      switch (i % 5) {
      case 0:
        chars[i] = ((char)(chars[i] ^ 'F'));
        break;
      case 1:
        chars[i] = ((char)(chars[i] ^ '='));
        break;
      case 2:
        chars[i] = ((char)(chars[i] ^ '<'));
        break;
      case 3:
        chars[i] = ((char)(chars[i] ^ 'S'));
        break;
      default:
        chars[i] = ((char)(chars[i] ^ 'x'));
      }
    return new String(chars).intern();
  }
}
