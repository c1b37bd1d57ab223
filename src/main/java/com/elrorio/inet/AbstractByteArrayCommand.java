/*
 * Models a session command that carries a block of bytes at an offset, plus a flag marking the
 * final block. Its label strings are built once at class load by the private XOR helpers and read
 * by index in getName, getDataText and getParametersString.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class AbstractByteArrayCommand extends CommandBase
{
  /**
   * Slot 5 is the character encoding name used by getDataText and slot 4 is the command name;
   * slots 3, 0, 2 and 1 are the labels placed before the sequence number, offset, data text and
   * last flag.
   */
  private static final String[] 
      strings = 
        { 
          decodeString(toMaskedChars("")), 
          decodeString(toMaskedChars("")), 
          decodeString(toMaskedChars("")), 
          decodeString(toMaskedChars("")), 
          decodeString(toMaskedChars("")), 
          decodeString(toMaskedChars("")) };
  private final long offset;
  private final byte[] data;
  private final boolean last;

  protected AbstractByteArrayCommand(Session session, long offset, byte[] data, boolean last)
  {
    super(session);
    this.offset = offset;
    Assert.notNull(data);
    this.data = data;
    this.last = last;
  }

  public long getOffset() {
    return offset;
  }

  public byte[] getData() {
    return data;
  }

  public String getDataText ()
  {
    return StringTools.decode (data, strings[5]);
  }

  public boolean isLast() {
    return last;
  }

  public String getName() {
    return strings[4];
  }

  public String getParametersString() {
    return strings[3] + 
        sequenceNumber + strings[0] + offset + 
        strings[2] + getDataText() + 
        strings[1] + last;
  }

  private static char[] toMaskedChars(String key) {
    char[] chars = key.toCharArray();
    if (chars.length == 1)
      chars[0] ^= '1';
    return chars;
  }

  /**
   * XORs each character in place with one of five keys, chosen by the index modulo 5, so the keys
   * repeat every five characters; the result is interned.
   */
  private static String decodeString(char[] chars) {
    int i = 0; for (int n = chars.length; i < n; i++)
      switch (i % 5) {
      case 0:
        chars[i] = ((char)(chars[i] ^ 'J'));
        break;
      case 1:
        chars[i] = ((char)(chars[i] ^ 'x'));
        break;
      case 2:
        chars[i] = ((char)(chars[i] ^ '%'));
        break;
      case 3:
        chars[i] = ((char)(chars[i] ^ 'T'));
        break;
      default:
        chars[i] = ((char)(chars[i] ^ '1'));
      }
    return new String(chars).intern();
  }
}
