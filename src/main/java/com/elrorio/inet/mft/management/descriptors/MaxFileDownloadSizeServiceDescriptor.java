/*
 * Holds the largest file size allowed for a download and reports DEFAULT_VALUE until a positive
 * size is set. The setter requires a value above zero, so a stored zero comes only from the
 * no-argument constructor. Table entry 0 is the assertion message and entry 1 is the toString
 * text.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxFileDownloadSizeServiceDescriptor implements ServiceDescriptor {

  private static final String[] decodedStrings =
    new String[]{
        decodeString(encodedToChars("")),
        decodeString(encodedToChars(""))
    };

  /**
   * 10 * 1024 * 1024 = 10485760 is computed in int and then widened to long.
   */
  public static final long DEFAULT_VALUE = 10 * 1024 * 1024;

  private long value;

  public MaxFileDownloadSizeServiceDescriptor(long value) {
    setValue(value);
  }

  public MaxFileDownloadSizeServiceDescriptor() {
  }

  public long getValue() {
    return value > 0 ? value : DEFAULT_VALUE;
  }

  public void setValue(long value) {
    Assert.greater(value, 0L, decodedStrings[0]);
    this.value = value;
  }

  @Override
  public String toString() {
    return decodedStrings[1];
  }

  /**
   * A one-character input is XORed here with 0x7f before decodeString applies its own key.
   */
  private static char[] encodedToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7f;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString(char[] chars) {
    // Index 4 gives 4 % 5 = 4, which takes the default branch and key 127.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 47;
          break;
        case 1:
          key = 112;
          break;
        case 2:
          key = 82;
          break;
        case 3:
          key = 17;
          break;
        default:
          key = 127;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
