/*
 * Carries a text and its language tag as packet type 53, each sent as a byte block. readFrom and
 * writeTo handle the two fields in the same order, encoding the message with the charset name in
 * STRINGS[3] and the tag with STRINGS[4], so the two sides stay symmetric.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packet carrying a message together with its language tag.
 */

public final class LocalizedMessage2 extends TypedPacket {

  public static final int PACKET_TYPE = 53;

  private final String message;

  private final String languageTag;

  /**
   * Only the two blocks are read here, so the stream must already be positioned past whatever
   * super.writeTo emitted.
   */
  public static LocalizedMessage2 readFrom(InputStream inStream) throws IOException {

    Assert.notNull(inStream);

    String message = new String(BinaryData.readBlockStrict(inStream),
                              STRINGS[3]);
    String language = new String(BinaryData.readBlockStrict(inStream),
                              STRINGS[4]);

    return new LocalizedMessage2(message, language);
  }

  public LocalizedMessage2(String message, String languageTag) {
    super(PACKET_TYPE);

    Assert.notNull(message);
    Assert.notNull(languageTag);

    this.message = message;
    this.languageTag = languageTag;
  }

  public String getMessage() {
    return this.message;
  }

  public String getLanguageTag() {
    return this.languageTag;
  }

  @Override
  public void writeTo(OutputStream outStream) throws IOException {

    super.writeTo(outStream);

    BinaryData.writeBlockChecked(this.message.getBytes(
        STRINGS[3]), outStream);
    BinaryData.writeBlockChecked(this.languageTag.getBytes(
        STRINGS[4]), outStream);
  }

  /**
   * Joins STRINGS[2], then STRINGS[0] and the message, then STRINGS[1] and the tag.
   */
  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append(STRINGS[2]);
    buf.append(STRINGS[0]).append(this.message);
    buf.append(STRINGS[1]).append(this.languageTag).append(
        "");

    return buf.toString();
  }

    private static char[] decodeChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 16);
        }
        return data;
    }

    /**
     * Each char is XORed with a key that repeats every five positions, and the result is interned.
     */
    private static String decodeString(char[] data) {
        int len = data.length;
        for (int i = 0; i < len; i++) {
            data[i] = (char) (data[i] ^ ((char) ((i % 5) == 0 ? 51 : (i % 5) == 1 ? 101 : (i % 5) == 2 ? 43 : (i % 5) == 3 ? 54 : 16)));
        }
        return new String(data).intern();
    }

    private static final String[] STRINGS = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

}
