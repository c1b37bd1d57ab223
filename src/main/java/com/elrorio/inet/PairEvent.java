/*
 * An event with two required strings, dispatched to a PairEventHandler. Its parameter text joins
 * labels[0], the first value, labels[1] and the second value, and its name is labels[2].
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PairEvent extends Command {
    private final String firstValue;
    private final String secondValue;

    private static final String[] labels = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

    /**
     * The second value comes first in the parameter list: the first string argument becomes
     * secondValue.
     */
    public PairEvent(Session session, String second, String first) {
        super(session);

        Assert.notNull(first);
        this.firstValue = first;

        Assert.notNull(second);
        this.secondValue = second;
    }

    public PairEvent(Session session, String first) {
        // Because the delegated constructor takes the second value first, the string given here
        // becomes secondValue and the literal fills firstValue.
        this(session, first, "");
    }

    public String getFirstValue() {
        return firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public String getName() {
        return labels[2];
    }

    public String getParametersString() {
        return labels[0] + firstValue +
               labels[1] + secondValue;
    }

    protected void accept(EventHandler eventHandler) {
        ((PairEventHandler) eventHandler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char temp[] = s.toCharArray();
        if (temp.length == 1)
            temp[0] = (char) (temp[0] ^ 53);
        return temp;
    }

    /**
     * One-character input is first XOR-ed with 53; then index modulo 5 picks the mask, for example
     * index 8 gives 3 and mask 93.
     */
    private static String decode(char temp[]) {
        for (int i = 0; i < temp.length; i++) {
            int mask;
            switch (i % 5) {
                case 1: // '\001'
                    mask = 36;
                    break;

                case 3: // '\003'
                    mask = 93;
                    break;

                case 2: // '\002'
                    mask = 13;
                    break;

                case 0: // '\0'
                    mask = 59;
                    break;

                default:
                    mask = 53;
                    break;
            }
            temp[i] = (char) (temp[i] ^ mask);
        }

        return (new String(temp)).intern();
    }
}
