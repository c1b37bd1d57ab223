/*
 * Holds a WebDAV depth as a string value, with three shared constants built in the static block
 * and further instances built from non-negative ints. valueOf maps null, the INFINITY token
 * (ignoring case) and non-numeric text to INFINITY, and parses anything else as an int. equals and
 * hashCode use only the stored string, so two instances with the same text are equal whatever
 * their origin.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.util.Assert;

public class Depth {

  public static final Depth ZERO;
  public static final Depth ONE;
    public static final Depth INFINITY;
    private final  String             value;
    private static final String       messagePrefix;

    static {
        messagePrefix = decodeKey(toKeyChars(""));
        ZERO = new Depth("");
        ONE = new Depth("");
        INFINITY = new Depth(decodeKey(toKeyChars("")));
    }

  /**
   * Example: valueOf("2") yields a Depth holding "2"; valueOf("-1") parses, then the int
   * constructor checks the value against 0 with Assert.greaterOrEqual.
   */
  public static Depth valueOf(String string) {
    if (string == null || INFINITY.value.equalsIgnoreCase(string)) {
      return INFINITY;
    }
    try {
      return new Depth(Integer.parseInt(string));
    } catch (NumberFormatException e) {
      return INFINITY;
    }
  }

  /**
   * messagePrefix plus the offending value forms the assertion message.
   */
  public Depth(int value) {
    Assert.greaterOrEqual(value, 0L, messagePrefix + value);
    this.value = String.valueOf(value);
  }

  /**
   * INFINITY is recognised by identity and reported as -1; other instances are parsed back from
   * their stored string.
   */
  public int getValue() {
    if (this == INFINITY) {
      return -1;
    }
    return Integer.parseInt(value);
  }

  public String toString() {
    return value;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Depth depth = (Depth) o;

        return value.equals(depth.value);
    }

  public int hashCode() {
      return value.hashCode();
  }

  /**
   * Private and used only by the static block for the constants; Assert.isValidString is applied
   * to the text first.
   */
  private Depth(String value) {
      Assert.isValidString(value);
      this.value = value;
  }

    private static char [] toKeyChars(String string) {
        char [] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 112;
        }
        return chars;
    }

    private static String decodeKey(char [] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= i % 5 == 0 ? (char)121 : i % 5 == 1 ? (char)9 : i % 5 == 2 ? (char)75 : i % 5 == 3 ? (char)113 : (char)112;  
        }
        return new String(chars).intern();
    }


}
