/*
 * Command carrying a single text value, which Assert.isValidString checks when the command is
 * built. getName and getParametersString return strings built at class load, and accept hands the
 * command to a StringValueCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringValueCommand extends Command {
  private final String text;
  private static final String[] strings = { decodeString(toMaskedChars("")), decodeString(toMaskedChars("")) };

  public StringValueCommand(Session session, String text)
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
    // strings[0] is joined straight to the text, so any spacing must come from that label.
    return strings[0] + text;
  }

  protected void accept(EventHandler handler) {
    ((StringValueCommandHandler)handler).onStringValueCommand(this);
  }

  private static char[] toMaskedChars(String key) {
    char[] chars = key.toCharArray();
    if (chars.length == 1)
      chars[0] ^= ';';
    return chars;
  }

  /**
   * Each character is XORed in place with the key for its index modulo 5, then the string is
   * interned so that repeated results share one instance.
   */
  private static String decodeString(char[] chars) {
    int i = 0; for (int n = chars.length; i < n; i++)
      switch (i % 5) {
      case 0:
        chars[i] = ((char)(chars[i] ^ 'w'));
        break;
      case 1:
        chars[i] = ((char)(chars[i] ^ 'B'));
        break;
      case 2:
        chars[i] = ((char)(chars[i] ^ '\017'));
        break;
      case 3:
        chars[i] = ((char)(chars[i] ^ 'I'));
        break;
      default:
        chars[i] = ((char)(chars[i] ^ ';'));
      }
    return new String(chars).intern();
  }
}
