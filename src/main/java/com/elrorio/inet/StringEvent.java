/*
 * Command holding a non-null string for a session. Its parameter string is strings[1] followed by
 * the value. accept hands the event to a StringEventHandler's onOption through an unchecked cast,
 * so any other handler type throws ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringEvent extends Command {

  public static final String PREFIX_KEY = decode(toChars(""));
  public static final String SUFFIX_KEY = decode(toChars(""));

  /**
   * Filled during class initialization, so getName and getParametersString always see decoded
   * entries.
   */
  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
  };

  private final String value;

  public StringEvent(Session session, String value) {
    super(session);
    Assert.notNull(value);
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    // The buffer starts at the default capacity and grows to fit the value, and an empty value
    // leaves just strings[1].
    StringBuffer sb = new StringBuffer();
    sb.append(strings[1]);
    sb.append(value);
    return sb.toString();
  }

  @Override
  protected void accept(EventHandler handler) {
    ((StringEventHandler) handler).onOption(this);
  }

  // decodes the obfuscated string constants
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length != 1) return chars;

    chars[0] = (char)(chars[0] ^ 0x44);
    return chars;
  }

  /**
   * XORs each character in place with a key chosen by its index modulo 5 and interns the result,
   * so equal constants share one String instance.
   */
  private static String decode(char[] chars) {
    for (int i = 0, k = chars.length; i < k; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 67; break;
        case 1: key = 57; break;
        case 2: key = 39; break;
        case 3: key = 105; break;
        default: key = 68; break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}
