/*
 * Adds a digest to a three-value request and appends it in hex to the parent's parameter string,
 * after a separator that the XOR helpers build at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;

public final class HexHashedCommand extends TripleValueRequest {
  private final byte[] digest;
  private static final String separator = xorDecode(toXorChars(""));

  public HexHashedCommand(Session session, byte[] first, byte[] second, byte[] third, byte[] digest) {
    super(session, first, second, third);
    Assert.notNull(digest);
    this.digest = digest;
  }

  public byte[] getDigest() {
    return digest;
  }

  public String getParametersString() {
    // Formatting starts at index 0 and covers the count that dumpLength(digest.length) returns; a
    // new HexFormat is created on each call.
    return super.getParametersString() + separator + new HexFormat().format(digest, 0, dumpLength(digest.length));
  }

  private static char[] toXorChars(String key) {
    char[] chars = key.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 'G';
    return chars;
  }

  /**
   * The XOR key cycles through five values by index modulo 5.
   */
  private static String xorDecode(char[] chars) {
    int i = 0; for (int n = chars.length; i < n; i++)
      switch (i % 5) {
      case 0:
        chars[i] = ((char)(chars[i] ^ ','));
        break;
      case 1:
        chars[i] = ((char)(chars[i] ^ 'Z'));
        break;
      case 2:
        chars[i] = ((char)(chars[i] ^ 'N'));
        break;
      case 3:
        chars[i] = ((char)(chars[i] ^ '/'));
        break;
      default:
        chars[i] = ((char)(chars[i] ^ 'G'));
      }
    return new String(chars).intern();
  }
}
