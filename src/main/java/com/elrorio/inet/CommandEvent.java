/*
 * A command that carries an upper-cased name and an argument string. It renders its parameters by
 * joining fixed text with both and dispatches itself to a CommandEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class CommandEvent extends Command {
  public static final String PREFIX = ""; 
  public static final String SEPARATOR = ""; 
  public static final String SUFFIX = ""; 
  public static final String EMPTY = ""; 
  private final String name;
  private final String argument;
  private static final String[] strings;

  public CommandEvent(Session session, String name, String argument) {
    super(session);
    Assert.isValidString(name);
    // isValidString runs first; toUpperCase() with no argument uses the default locale.
    this.name = name.toUpperCase();
    Assert.notNull(argument);
    this.argument = argument;
  }

  /**
   * Returns the command's own upper-cased name, whereas getName returns a fixed label shared by
   * all instances.
   */
  public String getName2() {
    return name;
  }

  public String getArgument() {
    return argument;
  }

  @Override
  public String getName() {
    return strings[2];
  }

  @Override
  public String getParametersString() {
    // The name comes before the argument, with a fixed string in front and another between them.
    return strings[1] + name + strings[0] + argument;
  }

  /**
   * The handler must be a CommandEventHandler, or the cast throws ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((CommandEventHandler) handler).handle(this);
  }

  /**
   * Same two-step string decoding as the other event classes, with its own XOR values.
   */
  private static char[] decodeChars(String src) {
    char[] dst = src.toCharArray();
    if (dst.length == 1) {
      dst[0] ^= '\f';
    }
    return dst;
  }

  private static String decodeString(char[] src) {
    for (int i=0, len=src.length; i<len; i++) {
      switch (i % 5) {
        case 0: src[i] ^= '^'; break;
        case 1: src[i] ^= 'J'; break;
        case 2: src[i] ^= ';'; break;
        case 3: src[i] ^= 'E'; break;
        case 4: src[i] ^= '\f'; break;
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
