/*
 * A packet with type code 0x15 (21) and no body. Both readFrom overloads only check their argument
 * for null and return a new instance without reading anything, and toString returns a fixed text.
 */
package com.elrorio.inet;

import com.elrorio.inet.transport.DataInput;
import com.elrorio.util.Assert;

import java.io.InputStream;

public class SimpleMessage extends TypedPacket {
  /**
   * Passed to TypedPacket by the constructor.
   */
  public static final int typeCode = 0x15;

  private static final String text = decodeString(decodeChars(""));

  public static SimpleMessage readFrom(InputStream inputStream) {
    Assert.notNull(inputStream);
    return new SimpleMessage();
  }

  public static TypedPacket readFrom(DataInput dataInput) {
    Assert.notNull(dataInput);
    return new SimpleMessage();
  }

  public SimpleMessage() {
    super(typeCode);
  }

  public String toString() {
    return text;
  }

  private static char[] decodeChars(String s) {
    char temp[] = s.toCharArray();
    if (temp.length == 1)
      temp[0] = (char) (temp[0] ^ 97);
    return temp;
  }

  /**
   * One-character input is first XOR-ed with 97; then index modulo 5 picks the mask, for example
   * index 3 uses 109.
   */
  private static String decodeString(char temp[]) {
    for (int i = 0; i < temp.length; i++) {
      int mask;
      switch (i % 5) {
        case 3: // '\003'
          mask = 109;
          break;

        case 1: // '\001'
          mask = 4;
          break;

        case 2: // '\002'
          mask = 23;
          break;

        case 0: // '\0'
          mask = 48;
          break;

        default:
          mask = 97;
          break;
      }
      temp[i] = (char) (temp[i] ^ mask);
    }

    return (new String(temp)).intern();
  }
}
