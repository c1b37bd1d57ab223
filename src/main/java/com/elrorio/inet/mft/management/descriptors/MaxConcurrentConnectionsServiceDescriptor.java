/*
 * Holds the limit on concurrent connections and reports 1000 until a positive value is set. The
 * setter requires a value above zero, so a zero in the field can come only from the no-argument
 * constructor, and it acts as "unset". The assertion message and the toString text come from a
 * string table built at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxConcurrentConnectionsServiceDescriptor implements ServiceDescriptor {

  private static final String[] decodedStrings =
    new String[]{
        decodeString(encodedToChars("")),
        decodeString(encodedToChars(""))
    };

  public static final int DEFAULT_VALUE = 1000;

  private int value;

  public MaxConcurrentConnectionsServiceDescriptor(int value) {
    setValue(value);
  }

  public MaxConcurrentConnectionsServiceDescriptor() {
  }

  public int getValue() {
    // For example, a descriptor from the no-argument constructor returns 1000, while one built
    // with 5 returns 5.
    return value > 0 ? value : DEFAULT_VALUE;
  }

  public void setValue(int value) {
    Assert.greater(value, 0L, decodedStrings[0]);
    this.value = value;
  }

  @Override
  public String toString() {
    return decodedStrings[1];
  }

  /**
   * A one-character input is XORed here with 0x7b before decodeString applies its own key.
   */
  private static char[] encodedToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7b;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString(char[] chars) {
    // Index 9 gives 9 % 5 = 4, which falls to the default branch and key 123.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 54;
          break;
        case 1:
          key = 87;
          break;
        case 2:
          key = 81;
          break;
        case 3:
          key = 40;
          break;
        default:
          key = 123;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
