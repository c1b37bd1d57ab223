/*
 * Wraps a byte payload with a numeric type id so it can be written after the header that
 * TypedPacket writes. Both writeTo overloads call the superclass first and then append the bytes
 * unchanged, so the payload always follows the header. accept hands the message to a visitor's
 * handleDataMessage and returns the visitor's answer.
 */
package com.elrorio.inet;

import com.elrorio.inet.transport.ByteSink;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class DataMessage extends TypedPacket implements ByteSerializable {

  /**
   * Stored by reference without copying, so later changes to the caller's array show up in what
   * getData returns and what writeTo sends.
   */
  private final byte[] data;
  private static final String DESCRIPTION = decode(toChars(""));

  public DataMessage(int typeId, byte[] data) {
    super(typeId);
    Assert.notNull(data);
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    out.write(data);
  }

  @Override
  public void writeTo(ByteSink sink) throws IOException {
    super.writeTo(sink);
    sink.b(data);
  }

  public boolean accept(MessageVisitor visitor) {
    return visitor.handleDataMessage(this);
  }

  @Override
  public String toString() {
    return DESCRIPTION + typeId;
  }

  // decodes the obfuscated string constants
  private static char[] toChars(String value) {
    // A string of exactly one character has that character XORed here; a string of any other
    // length is returned just as toCharArray gives it.
    char[] chars = value.toCharArray();
    if (chars.length != 1) return chars;

    chars[0] = (char)(chars[0] ^ 0x14);
    return chars;
  }

  /**
   * XORs each character in place with a key chosen by its index modulo 5, so the input array
   * itself is changed. It then interns the result so that equal constants share one instance.
   */
  private static String decode(char[] chars) {
    for (int i = 0, k = chars.length; i < k; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 31; break;
        case 1: key = 84; break;
        case 2: key = 67; break;
        case 3: key = 21; break;
        default: key = 20; break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}
