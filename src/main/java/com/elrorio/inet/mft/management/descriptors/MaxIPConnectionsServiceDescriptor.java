/*
 * Holds the connection limit per IP and reports 1000 until a positive value is set. The setter
 * requires a value above zero, so a stored zero arises only from the no-argument constructor.
 * Table entry 0 is the toString text and entry 1 is the assertion message.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxIPConnectionsServiceDescriptor implements ServiceDescriptor {

  private static final String[] decodedStrings =
    new String[]{
        decodeString(encodedToChars("")),
        decodeString(encodedToChars(""))
    };

  public static final int DEFAULT_VALUE = 1000;

  private int value;

  public MaxIPConnectionsServiceDescriptor(int value) {
    setValue(value);
  }

  public MaxIPConnectionsServiceDescriptor() {
  }

  public int getValue() {
    // For example, an unset descriptor reports 1000, and one built with 20 reports 20.
    return value > 0 ? value : DEFAULT_VALUE;
  }

  public void setValue(int value) {
    Assert.greater(value, 0L, decodedStrings[1]);
    this.value = value;
  }

  @Override
  public String toString() {
    return decodedStrings[0];
  }

  /**
   * A one-character input is XORed here with 0x2d before decodeString applies its own key.
   */
  private static char[] encodedToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x2d;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString(char[] chars) {
    // Index 3 gives 3 % 5 = 3, which selects key 81.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 77;
          break;
        case 1:
          key = 17;
          break;
        case 2:
          key = 43;
          break;
        case 3:
          key = 81;
          break;
        default:
          key = 45;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
