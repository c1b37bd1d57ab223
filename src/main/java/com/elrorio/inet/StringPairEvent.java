/*
 * An event with two strings, both checked by Assert.isValidString, for a StringPairEventHandler.
 * Its name is a fixed string and its parameter text contains neither value.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StringPairEvent extends Command {
    private final String firstValue;
    private final String secondValue;

    private static final String name = decode(toXorChars(""));

    /**
     * Unlike PairEvent, this constructor stores the arguments in the order given.
     */
    public StringPairEvent(Session session, String first, String second) {
        super(session);

        Assert.isValidString(first);
        this.firstValue = first;

        Assert.isValidString(second);
        this.secondValue = second;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler eventHandler) {
        ((StringPairEventHandler) eventHandler).handle(this);
    }

    private static char[] toXorChars(String s) {
      char temp[] = s.toCharArray();
      if (temp.length == 1)
        temp[0] = (char) (temp[0] ^ 69);
      return temp;
    }

    /**
     * One-character input is first XOR-ed with 69; then index modulo 5 picks the mask, for example
     * index 1 uses 124.
     */
    private static String decode(char temp[]) {
      for (int i = 0; i < temp.length; i++) {
        int mask;
        switch (i % 5) {
          case 1: // '\001'
            mask = 124;
            break;

          case 3: // '\003'
            mask = 89;
            break;

          case 2: // '\002'
            mask = 7;
            break;

          case 0: // '\0'
            mask = 94;
            break;

          default:
            mask = 69;
            break;
        }
        temp[i] = (char) (temp[i] ^ mask);
      }

      return (new String(temp)).intern();
    }
}
