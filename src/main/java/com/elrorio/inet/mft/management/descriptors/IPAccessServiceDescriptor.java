/*
 * Holds the list of IP access rules for a service, and supplies a built-in pair of rules while no
 * list has been set. A static string table is built once at class load by passing each literal
 * through encodedToChars and then decodeString. getRules and toString read that table by index, so
 * it must keep at least four entries in this order.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

public class IPAccessServiceDescriptor implements ServiceDescriptor {

  private static final String[] decodedStrings =
    new String[]{
        decodeString(encodedToChars("")),
        decodeString(encodedToChars("")),
        decodeString(encodedToChars("")),
        decodeString(encodedToChars(""))
    };

  /**
   * Null until the array constructor or setRules runs; getRules treats null as "use the defaults".
   */
  private IPAccessRule[] rules;

  public IPAccessServiceDescriptor(IPAccessRule[] rules) {
    setRules(rules);
  }

  public IPAccessServiceDescriptor() {
  }

  public IPAccessRule[] getRules() {
    // The fallback array is built anew on each call, so a caller editing it does not change later
    // results. Both default rules share table entry 1 and the true flag, and differ only in the
    // first argument.
    return rules != null ? rules : new IPAccessRule[]{
        new IPAccessRule(decodedStrings[2], decodedStrings[1], true),
        new IPAccessRule(decodedStrings[0], decodedStrings[1], true),
    };
  }

  public void setRules(IPAccessRule[] rules) {
    // The assertion requires a non-null array before it is stored, so the default rules apply only
    // to an instance made with the no-argument constructor.
    Assert.notNull(rules);
    this.rules = rules;
  }

  @Override
  public String toString() {
    return decodedStrings[3];
  }

  /**
   * A one-character input is XORed here with 0x51 before decodeString applies its own key; longer
   * inputs pass through unchanged.
   */
  private static char[] encodedToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x51;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString(char[] chars) {
    // The key cycles with period five: index 7 gives 7 % 5 = 2, which selects key 5. The array is
    // changed in place and then copied into a String.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 107;
          break;
        case 1:
          key = 77;
          break;
        case 2:
          key = 5;
          break;
        case 3:
          key = 75;
          break;
        default:
          key = 81;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
