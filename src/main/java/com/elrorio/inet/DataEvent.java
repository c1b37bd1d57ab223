/*
 * A command that holds two non-null strings and dispatches itself to a DataEventHandler. Its
 * parameter string is built from fixed text around both values.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class DataEvent extends Command {
  private final String value;
  private final String extra;
  private static final String[] strings;

  /**
   * The constructor takes extra before value, while getParametersString prints value first.
   */
  public DataEvent(Session session, String extra, String value) {
    super(session);
    Assert.notNull(value);
    this.value = value;
    Assert.notNull(extra);
    this.extra = extra;
  }

  public DataEvent(Session session, String extra) {
    // The value defaults to an empty string.
    this(session, extra, "");
  }

  public String getValue() {
    return value;
  }

  public String getExtra() {
    return extra;
  }

  @Override
  public String getName() {
    return strings[2];
  }

  @Override
  public String getParametersString() {
    return strings[0] + value + strings[1] + extra;
  }

  /**
   * The handler must be a DataEventHandler, or the cast throws ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((DataEventHandler) handler).handle(this);
  }

  /**
   * Same two-step string decoding as the other event classes, with its own XOR values.
   */
  private static char[] decodeChars(String src) {
    char[] dst = src.toCharArray();
    if (dst.length == 1) {
      dst[0] ^= 58;
    }
    return dst;
  }

  private static String decodeString(char[] src) {
    for (int i=0, len=src.length; i<len; i++) {
      switch (i % 5) {
        case 0: src[i] ^= 31; break;
        case 1: src[i] ^= 12; break;
        case 2: src[i] ^= 31; break;
        case 3: src[i] ^= 8; break;
        case 4: src[i] ^= 58; break;
      }
    }
    return new String(src).intern();
  }

  static {
    strings = new String[] {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    };
  }

}
