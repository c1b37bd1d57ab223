/*
 * Command carrying a payload together with an id, a sequence value and an offset and length pair.
 * The constructor requires offset to be at least zero and length to be above zero, but it does not
 * compare length with the payload size. getParametersString prints the inherited sequenceNumber,
 * then id, sequence, offset, length and a hex dump of the start of the payload. accept forwards
 * the message to the handler's a method.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class RangedDataMessage extends CommandBase {

  private final long id;
  private final long sequence;
  private final long offset;
  private final long length;
  private final byte[] payload;

  public RangedDataMessage(Session connection, long id, long sequence, long offset, long length, byte[] payload) {
    super(connection);
    this.id = id;
    this.sequence = sequence;
    // Both range checks use strings[7] as their failure message.
    Assert.greaterOrEqual(offset, 0L, strings[7]);
    this.offset = offset;
    Assert.greater(length, 0L, strings[7]);
    this.length = length;
    Assert.notNull(payload);
    this.payload = payload;
  }

  public long getId() {
    return id;
  }

  public long getSequence() {
    return sequence;
  }

  public long getOffset() {
    return offset;
  }

  public long getLength() {
    return length;
  }

  public byte[] getPayload() {
    return payload;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    StringBuffer buf = new StringBuffer(64);
    // sequenceNumber is inherited from CommandBase and is separate from this message's own
    // sequence field, which is appended afterwards.
    buf.append(strings[1]).append(sequenceNumber);
    buf.append(strings[3]).append(id);
    buf.append(strings[6]).append(sequence);
    buf.append(strings[4]).append(offset);
    buf.append(strings[2]).append(length);
    buf.append(strings[5]);
    // Formats only the first dumpLength(payload.length) bytes, starting at index 0, with a new
    // HexFormat on each call.
    buf.append(new HexFormat().format(payload, 0, dumpLength(payload.length)));
    return buf.toString();
  }

  @Override
  protected void accept(EventHandler handler) {
    ((RangedEventHandler)handler).a(this);
  }

  /**
   * Although written after the constructor, this array is filled during class initialization,
   * before any instance is built, so the constructor's use of strings[7] sees a decoded message.
   */
  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
  };

  // decodes the obfuscated string constants
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length != 1) return chars;

    chars[0] = (char)(chars[0] ^ 0x44);
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, k = chars.length; i < k; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 89; break;
        case 1: key = 46; break;
        case 2: key = 100; break;
        case 3: key = 79; break;
        default: key = 68; break;
      }
      chars[i] ^= key;
    }

    return new String(chars).intern();
  }

}
