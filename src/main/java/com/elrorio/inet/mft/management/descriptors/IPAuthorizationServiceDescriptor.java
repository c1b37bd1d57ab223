/*
 * Describes IP authorization limits: an attempt count, a timeout and a restoring timeout, each
 * checked in its setter. The getters for attempts and timeout substitute the public defaults while
 * the field is still zero, which only the no-argument constructor leaves possible. The restoring
 * timeout has no default and reads as zero until set. Assertion messages and the toString text
 * come from a string table filled at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class IPAuthorizationServiceDescriptor implements ServiceDescriptor {

  private static final String[] decodedStrings =
    new String[]{
        decodeString(encodedToChars("")),
        decodeString(encodedToChars("")),
        decodeString(encodedToChars("")),
    };

  public static final int DEFAULT_ATTEMPTS = 3;
  public static final long DEFAULT_TIMEOUT = 60000;

  private int maxAttempts;
  private long maxTimeout;
  private long restoringTimeout;

  public IPAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
    setMaxAttempts(maxAttempts);
    setMaxTimeout(maxTimeout);
    setRestoringTimeout(restoringTimeout);
  }

  public IPAuthorizationServiceDescriptor() {
  }

  /**
   * Zero means unset: a descriptor from the no-argument constructor reports 3 attempts and a
   * timeout of 60000.
   */
  public int getMaxAttempts() {
    return maxAttempts > 0 ? maxAttempts : DEFAULT_ATTEMPTS;
  }

  public void setMaxAttempts(int maxAttempts) {
    // The assertion requires a value above zero, so a caller cannot store zero to bring back the
    // default.
    Assert.greater(maxAttempts, 0L, decodedStrings[0]);
    this.maxAttempts = maxAttempts;
  }

  public long getMaxTimeout() {
    return maxTimeout > 0 ? maxTimeout : DEFAULT_TIMEOUT;
  }

  public void setMaxTimeout(long maxTimeout) {
    Assert.greater(maxTimeout, 0L, decodedStrings[0]);
    this.maxTimeout = maxTimeout;
  }

  public long getRestoringTimeout() {
    return restoringTimeout;
  }

  /**
   * Zero is accepted here, whereas the other two setters require a value above zero.
   */
  public void setRestoringTimeout(long restoringTimeout) {
    Assert.greaterOrEqual(restoringTimeout, 0L, decodedStrings[2]);
    this.restoringTimeout = restoringTimeout;
  }

  @Override
  public String toString() {
    return decodedStrings[1];
  }

  /**
   * A one-character input is XORed here with 0x73 before decodeString applies its own key.
   */
  private static char[] encodedToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x73;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString(char[] chars) {
    // The key is chosen by i % 5: index 6 gives 1, which selects key 102.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 77;
          break;
        case 1:
          key = 102;
          break;
        case 2:
          key = 3;
          break;
        case 3:
          key = 64;
          break;
        default:
          key = 115;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
