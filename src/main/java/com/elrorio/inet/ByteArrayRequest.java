package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Event class representing a request sent with a byte array argument.
 */
public final class ByteArrayRequest extends CommandBase {

  private final byte[] data;

  /**
   * Creates a new {@code ByteArrayRequest} object for the specified session and data.
   *
   * @param session the session.
   * @param data    the byte array data.
   */
  public ByteArrayRequest(Session session, byte[] data) {
    super(session);
    Assert.notNull(data);
    this.data = data;
  }

  /**
   * Gets the byte array data.
   *
   * @return the byte array data.
   */
  public byte[] getData() {
    return data;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    return strings[2] + sequenceNumber + strings[1] +
        HexFormat.formatData(data, 0, dumpLength(data.length));
  }

  @Override
  protected void accept(EventHandler handler) {
    ((RequestHandler3) handler).handleByteArrayRequest(this);
  }

  private static char[] toXorChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) cs[0] ^= 'e';
    return cs;
  }

  static {
    strings = new String[]{
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
    };
  }

  // Removes the XOR mask from an encoded string constant.
  private static String decodeStrings(char[] cs) {
    for (int i = 0, length = cs.length; i < length; i++)
      cs[i] ^= (i % 5 == 0 ? 'y'
          : i % 5 == 1 ? '('
          : i % 5 == 2 ? 'Z'
          : i % 5 == 3 ? 'o'
          : 'e');
    return new String(cs).intern();
  }

  private final static String[] strings;
}
