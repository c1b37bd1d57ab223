/*
 * An event holding a single long value for a session, dispatched to a LongValueEventHandler. Its
 * parameter text is labels[0], the sequence number, labels[1] and the value, and its name is
 * labels[2].
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class LongValueEvent
  extends CommandBase {
  private final long value;

  private static final String[] labels = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

  public LongValueEvent(Session session, long value) {
    super(session);

    this.value = value;
  }

  public long getValue() {
    return this.value;
  }

  public String getName() {
    return labels[2];
  }

  public String getParametersString() {
    return labels[0] + this.sequenceNumber + labels[1] + this.value;
  }

  protected void accept(EventHandler eventHandler) {
    ((LongValueEventHandler) eventHandler).handle(this);
  }

  private static char[] toXorChars(String s) {
    char temp[] = s.toCharArray();
    if (temp.length == 1)
      temp[0] = (char) (temp[0] ^ 77);
    return temp;
  }

  /**
   * One-character input is first XOR-ed with 77; positions 1 and 3 modulo 5 share the mask 118.
   */
  private static String decode(char temp[]) {
    for (int i = 0; i < temp.length; i++) {
      int mask;
      switch (i % 5) {
        case 1: // '\001'
          mask = 118;
          break;

        case 3: // '\003'
          mask = 118;
          break;

        case 2: // '\002'
          mask = 32;
          break;

        case 0: // '\0'
          mask = 39;
          break;

        default:
          mask = 77;
          break;
      }
      temp[i] = (char) (temp[i] ^ mask);
    }

    return (new String(temp)).intern();
  }
}
