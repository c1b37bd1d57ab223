/*
 * Holds the largest file size allowed for an upload and reports DEFAULT_VALUE until a positive
 * size is set. A stored zero, possible only through the no-argument constructor, means unset. Here
 * table entry 0 is the toString text and entry 1 is the assertion message.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxFileUploadSizeServiceDescriptor implements ServiceDescriptor {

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

  public MaxFileUploadSizeServiceDescriptor(long value) {
    setValue(value);
  }

  public MaxFileUploadSizeServiceDescriptor() {
  }

  public long getValue() {
    return value > 0 ? value : DEFAULT_VALUE;
  }

  public void setValue(long value) {
    Assert.greater(value, 0L, decodedStrings[1]);
    this.value = value;
  }

  @Override
  public String toString() {
    return decodedStrings[0];
  }

  /**
   * A one-character input is XORed here with 0x20 before decodeString applies its own key.
   */
  private static char[] encodedToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x20;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString(char[] chars) {
    // Index 1 gives 1 % 5 = 1, which selects key 126.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 39;
          break;
        case 1:
          key = 126;
          break;
        case 2:
          key = 47;
          break;
        case 3:
          key = 117;
          break;
        default:
          key = 32;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
