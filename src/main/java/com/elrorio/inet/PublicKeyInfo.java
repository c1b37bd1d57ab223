/*
 * Packet with type id 60 that carries a key algorithm name and public key bytes. writeTo emits the
 * TypedPacket header and then two blocks through BinaryData.writeBlockChecked, with the name
 * encoded using strings[3]. readFrom reads the same two blocks in the same order with
 * readBlockStrict and does not read the header itself. toString lists the key bytes as signed
 * decimal values.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PublicKeyInfo extends TypedPacket {

  public static final int MESSAGE_ID = 60;

  private final String algorithm;
  private final byte[] publicKey;

  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
  };

  public static PublicKeyInfo readFrom(InputStream in) throws IOException {
    Assert.notNull(in);
    // Reads the algorithm block before the key block, matching the order writeTo uses. If
    // strings[3] does not name a supported charset, the String constructor throws
    // UnsupportedEncodingException, which is an IOException.
    String algorithm = new String(BinaryData.readBlockStrict(in), strings[3]);
    byte[] publicKey = BinaryData.readBlockStrict(in);
    return new PublicKeyInfo(algorithm, publicKey);
  }

  public PublicKeyInfo(String algorithm, byte[] publicKey) {
    super(MESSAGE_ID);
    Assert.notNull(algorithm);
    // Neither value is copied, so getPublicKey hands back the caller's original array.
    Assert.notNull(publicKey);
    this.algorithm = algorithm;
    this.publicKey = publicKey;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public byte[] getPublicKey() {
    return publicKey;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    BinaryData.writeBlockChecked(algorithm.getBytes(strings[3]), out);
    BinaryData.writeBlockChecked(publicKey, out);
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(strings[1]);
    sb.append(strings[2]).append(algorithm);
    sb.append(strings[0]);

    // Java bytes are signed, so a key byte 0xFF prints as -1. Every byte is followed by a space,
    // so a non-empty key leaves a trailing space.
    for (int i = 0; i < publicKey.length; i++) {
      sb.append(publicKey[i]).append(' ');
    }
    return sb.toString();
  }

  // decodes the obfuscated string constants
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length != 1) return chars;

    chars[0] = (char)(chars[0] ^ 0x24);
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, k = chars.length; i < k; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 111; break;
        case 1: key = 53; break;
        case 2: key = 89; break;
        case 3: key = 58; break;
        default: key = 36; break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}
