/*
 * A command that carries a required message string and dispatches itself to an IdleHandler's
 * onIdle. Its parameter string is fixed text followed by the message.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ErrorEvent2 extends Command {
  private final String message;
  private static final String[] strings;

  public ErrorEvent2(Session session, String message) {
    super(session);
    // The message must pass isValidString before it is stored.
    Assert.isValidString(message);
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String getName() {
    return strings[1];
  }

  @Override
  public String getParametersString() {
    return strings[0] + message;
  }

  /**
   * The handler must be an IdleHandler, or the cast throws ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((IdleHandler) handler).onIdle(this);
  }

  /**
   * Same two-step string decoding as the other event classes, with its own XOR values.
   */
  private static char[] decodeChars(String src) {
    char[] dst = src.toCharArray();
    if (dst.length == 1) {
      dst[0] ^= 108;
    }
    return dst;
  }

  private static String decodeString(char[] src) {
    for (int i=0, len=src.length; i<len; i++) {
      switch (i % 5) {
        case 0: src[i] ^= 107; break;
        case 1: src[i] ^= 35; break;
        case 2: src[i] ^= 111; break;
        case 3: src[i] ^= 84; break;
        case 4: src[i] ^= 108; break;
      }
    }
    return new String(src).intern();
  }

  static {
    strings = new String[] {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    };
  }

}
