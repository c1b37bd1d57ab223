/*
 * Command carrying a non-null date and a parameter that has passed Assert.isValidString. Its
 * parameter string is the formatted date followed by that parameter. formatDate picks one of two
 * SimpleDateFormat patterns depending on whether the timestamp falls on a whole second. accept
 * routes the event to a DateEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateEvent extends Command {

  public static final String FORMAT_WHOLE_SECOND = decode(toChars(""));
  public static final String FORMAT_WITH_MILLIS = decode(toChars(""));

  private final Date date;
  private final String parameter;

  public DateEvent(Session session, Date date, String parameter) {
    super(session);
    Assert.notNull(date);
    this.date = date;
    Assert.isValidString(parameter);
    this.parameter = parameter;
  }

  public Date getDate() {
    return date;
  }

  /**
   * Picks the pattern on each call. For example, 1700000000000 ms divides evenly by 1000 and uses
   * FORMAT_WHOLE_SECOND, while 1700000000123 leaves 123 and uses FORMAT_WITH_MILLIS. A new
   * SimpleDateFormat is built every time, so no formatter instance is shared between calls or
   * threads.
   */
  public String formatDate() {
    // Note:
    // 1 sec = 1000 millisecond
    // 1 min = 60 x 1000 = 60,000 ms
    // 1 hr  = 60 x 60 x 1000 = 3,600,000 ms
    // 1 day = 24 x 60 x 60 x 1000 = 86,400,000 ms
    //
    String format = (date.getTime() % 1000 == 0) ? FORMAT_WHOLE_SECOND  : FORMAT_WITH_MILLIS ;
    return new SimpleDateFormat(format).format(date);
  }

  public String getParameter() {
    return parameter;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    // The pieces go in the order strings[2], date, strings[1], parameter, which is not the order
    // of the array indexes.
    return strings[2] + formatDate() + strings[1] + parameter;
  }

  /**
   * The handler is cast without a check, so a handler that is not a DateEventHandler throws
   * ClassCastException here.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((DateEventHandler)handler).handle(this);
  }

  /**
   * Filled during class initialization, before any instance exists, so getName and
   * getParametersString always see the decoded entries.
   */
  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
  };

  // decodes the obfuscated string constants
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length != 1) return chars;

    chars[0] = (char)(chars[0] ^ 0x23);
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, k = chars.length; i < k; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 67; break;
        case 1: key = 38; break;
        case 2: key = 109; break;
        case 3: key = 116; break;
        default: key = 35; break;
      }
      chars[i] ^= key;
    }

    return new String(chars).intern();
  }

}
