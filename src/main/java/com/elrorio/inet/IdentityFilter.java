/*
 * Transform filter registered under NAME that passes data through unchanged. process returns the
 * very array it was given, while processRange returns a new array holding a copy of len bytes
 * starting at off.
 */
package com.elrorio.inet;

public final class IdentityFilter extends TransformFilter {

  public static final String NAME = decode(toXorChars(""));

  public IdentityFilter() {
    super(NAME);
  }

  @Override
  public byte[] process(byte[] data) {
    return data;
  }

  @Override
  public byte[] processRange(byte[] data, int off, int len) {
    // A negative len throws NegativeArraySizeException, and an off or len that reaches outside
    // data makes System.arraycopy throw IndexOutOfBoundsException. A len of 0 returns an empty
    // array.
    byte[] result = new byte[len];
    System.arraycopy(data, off, result, 0, result.length);
    return result;
  }

  // decodes the obfuscated string constants
  private static char[] toXorChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length != 1) return chars;

    chars[0] = (char)(chars[0] ^ 0x5f);
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, k = chars.length; i < k; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 124; break;
        case 1: key = 71; break;
        case 2: key = 36; break;
        case 3: key = 110; break;
        default: key = 95; break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}
