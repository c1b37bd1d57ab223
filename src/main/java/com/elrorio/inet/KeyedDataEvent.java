/*
 * An event carrying a data block and a key-info payload, dispatched to a KeyedDataEventHandler.
 * The shorter constructor passes nextId(session) as the offset. getParametersString combines
 * labels, the id, the data in hex and the key info's string form.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class KeyedDataEvent
  extends AbstractDataCommand {
  private final byte[] data;
  private final CommandPayload keyInfo;

  /**
   * Index 0 names the event; indices 1, 3 and 2, in that order, frame the id, the hex data and the
   * key info.
   */
  private static final String[] labels = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

  public KeyedDataEvent(Session session, long offset, byte[] data, CommandPayload keyInfo) {
    super(session, offset);

    Assert.notNull(data);
    this.data = data;
    Assert.notNull(keyInfo);
    this.keyInfo = keyInfo;
  }

  public KeyedDataEvent(Session session, byte[] data, CommandPayload keyInfo) {
    this(session, nextId(session), data, keyInfo);
  }

  public byte[] getData() {
    return this.data;
  }

  public CommandPayload getKeyInfo() {
    return this.keyInfo;
  }

  public String getName() {
    return labels[0];
  }

  public String getParametersString() {
    return labels[1] + this.id + labels[3] +
           (new HexFormat()).format(this.data) +
           labels[2] + this.keyInfo + "";
  }

  /**
   * The cast throws ClassCastException for a handler of another type.
   */
  protected void accept(EventHandler eventHandler) {
    ((KeyedDataEventHandler) eventHandler).handle(this);
  }

  private static char[] toXorChars(String s) {
    char temp[] = s.toCharArray();
    if (temp.length == 1)
      temp[0] = (char) (temp[0] ^ 97);
    return temp;
  }

  /**
   * One-character input is first XOR-ed with 97; after that, index modulo 5 picks the mask, for
   * example index 5 gives 0 and mask 108.
   */
  private static String decode(char temp[]) {
    for (int i = 0; i < temp.length; i++) {
      int mask;
      switch (i % 5) {
        case 1: // '\001'
          mask = 118;
          break;

        case 3: // '\003'
          mask = 2;
          break;

        case 2: // '\002'
          mask = 111;
          break;

        case 0: // '\0'
          mask = 108;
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
