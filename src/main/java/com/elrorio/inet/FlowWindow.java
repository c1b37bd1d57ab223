/*
 * Tracks how much send credit is left on a Channel and tops it up. consume subtracts under the
 * object's lock and then calls replenish. Once the credit falls to LOW_WATER_MARK or below,
 * replenish sends a WindowUpdate for the difference up to WINDOW_SIZE and resets the local count.
 * Both public methods are synchronized, so a reader never sees the count partway through an
 * update.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

public class FlowWindow {

  private static final int WINDOW_SIZE = 129472;
  private static final int LOW_WATER_MARK = 32368;

  private final Channel connection;
  private int window;
  private static final String ASSERT_MESSAGE = decode(toChars(""));

  public FlowWindow(Channel connection, long initialWindow) {
    Assert.notNull(connection);
    this.connection = connection;
    Assert.greaterOrEqual(initialWindow, 0L, ASSERT_MESSAGE);
    // The long is narrowed to int, so a value above Integer.MAX_VALUE keeps only its low 32 bits.
    this.window = (int)initialWindow;
  }

  public synchronized int getAvailable() {
    return window;
  }

  /**
   * The amount may be larger than the current window, which leaves the window negative until
   * replenish runs. In that case delta comes out larger than WINDOW_SIZE.
   */
  public synchronized void consume(int amount) {
    Assert.greaterOrEqual(amount, 0L, ASSERT_MESSAGE);
    window -= amount;
    replenish();
  }

  /**
   * Runs only inside consume, which already holds the lock. Example: window 40000, consume 10000
   * leaves 30000, which is at or below 32368. So delta is 129472 - 30000 = 99472 and the window
   * goes back to 129472. If send throws, the window stays at 30000 and the next consume tries
   * again.
   */
  private void replenish() {
    if (window > LOW_WATER_MARK) return;

    int delta = WINDOW_SIZE - window;
    try {
      connection.send(new WindowUpdate(connection.getRemoteId(), delta));
      window = WINDOW_SIZE;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  // decodes the obfuscated string constants
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length != 1) return chars;

    chars[0] = (char)(chars[0] ^ 0x16);
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, k = chars.length; i < k; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 12; break;
        case 1: key = 33; break;
        case 2: key = 120; break;
        case 3: key = 51; break;
        default: key = 22; break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}
