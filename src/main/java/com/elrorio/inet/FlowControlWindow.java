package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Maintains flow control window for a logical channel.
 */
public class FlowControlWindow {

  private final static int WINDOW_SIZE = 129472;
  private final static int LOW_WATER_MARK = 32368;

  private final Session connection;
  private final long channelId;
  private int window;

  public FlowControlWindow(Session connection, long channelId, long window) {
    Assert.notNull(connection);
    this.connection = connection;
    this.channelId = channelId;

    Assert.greaterOrEqual(window, 0L, NEGATIVE_VALUE_MESSAGE);
    this.window = (int) window;
  }

  /**
   * Gets the current window size.
   *
   * @return current window size.
   */
  public synchronized int getWindow() {
    return window;
  }

  /**
   * Consumes the specified amount of bytes. If the remaining window size
   * drops to the low water mark or below, the window is adjusted back to its full size.
   *
   * @param bytes the number of bytes to consume.
   */
  public synchronized void consume(int bytes) {
    Assert.greaterOrEqual(bytes, 0L, NEGATIVE_VALUE_MESSAGE);
    window -= bytes;
    replenish();
  }

  private void replenish() {
    if (window > LOW_WATER_MARK) return;
    final int adjustWindow = WINDOW_SIZE - window;
    new OffsetLengthMessage(connection, channelId, adjustWindow).send();
    window = WINDOW_SIZE;
  }

  private final static String NEGATIVE_VALUE_MESSAGE;
  static {
    NEGATIVE_VALUE_MESSAGE = decodeString(toXorChars(""));
  }

  // Removes the XOR mask from an encoded string constant.
  private static String decodeString(char[] cs) {
    for (int i = 0, length = cs.length; i < length; i++)
      cs[i] ^= (i % 5 == 0 ? '\f'
          : i % 5 == 1 ? ')'
          : i % 5 == 2 ? '\u0002'
          : i % 5 == 3 ? '\u0013' : 'V');
    return new String(cs).intern();
  }

  private static char[] toXorChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) cs[0] ^= 'V';
    return cs;
  }
}
