/*
 * Tracks a download quota: a byte limit, a reset period, the bytes counted so far and the time of
 * the next reset. The limit and the period must be above zero and report defaults while unset. The
 * counter and the next reset time may be zero and have no defaults. The two-argument constructor
 * starts a fresh window by passing zero for both counters to the four-argument constructor.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxDownloadsServiceDescriptor implements ServiceDescriptor {

  private static final String[] decodedStrings =
    new String[]{
        decodeString(encodedToChars("")),
        decodeString(encodedToChars(""))
    };

  /**
   * 100 * 1024 * 1024 = 104857600 bytes.
   */
  public static final long DEFAULT_VALUE = 100 * 1024 * 1024L;  //100MB
  /**
   * 10 * 24 * 3600 = 864000 is computed in int, then multiplied by 1000L to give 864000000
   * milliseconds as a long.
   */
  public static final long DEFAULT_PERIOD = 10 * 24 * 3600 * 1000L; //10d

  private long value;
  private long resetPeriod;
  /**
   * Must stay at zero or above; it reads as stored, with no default.
   */
  private long transferredBytes;
  private long nextResetTime;

  public MaxDownloadsServiceDescriptor(
    long value, long resetPeriod,
    long transferredBytes, long nextResetTime) {
    setValue(value);
    setResetPeriod(resetPeriod);
    setTransferredBytes(transferredBytes);
    setNextResetTime(nextResetTime);
  }

  public MaxDownloadsServiceDescriptor(long value, long resetPeriod) {
    this(value, resetPeriod, 0, 0);
  }

  public MaxDownloadsServiceDescriptor() {
  }

  public long getValue() {
    return value > 0 ? value : DEFAULT_VALUE;
  }

  public void setValue(long value) {
    Assert.greater(value, 0L, decodedStrings[0]);
    this.value = value;
  }

  public long getResetPeriod() {
    return resetPeriod > 0 ? resetPeriod : DEFAULT_PERIOD;
  }

  public void setResetPeriod(long resetPeriod) {
    Assert.greater(resetPeriod, 0L, decodedStrings[0]);
    this.resetPeriod = resetPeriod;
  }

  public long getTransferredBytes() {
    return transferredBytes;
  }

  public void setTransferredBytes(long transferredBytes) {
    // Zero is allowed here, unlike value and resetPeriod, so a fresh window can start at zero
    // bytes.
    Assert.greaterOrEqual(transferredBytes, 0L, decodedStrings[0]);
    this.transferredBytes = transferredBytes;
  }

  public long getNextResetTime() {
    return nextResetTime;
  }

  public void setNextResetTime(long nextResetTime) {
    Assert.greaterOrEqual(nextResetTime, 0L, decodedStrings[0]);
    this.nextResetTime = nextResetTime;
  }

  @Override
  public String toString() {
    return decodedStrings[1];
  }

  /**
   * A one-character input is XORed here with 0x1c before decodeString applies its own key.
   */
  private static char[] encodedToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x1c;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString(char[] chars) {
    // Index 5 gives 5 % 5 = 0, so the key starts over at 97.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 97;
          break;
        case 1:
          key = 126;
          break;
        case 2:
          key = 43;
          break;
        case 3:
          key = 31;
          break;
        default:
          key = 28;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
