/*
 * Carries two byte arrays as an event on a session and dispatches itself to a
 * BinaryPairEventHandler. The string constructor encodes both texts with StringTools using
 * labels[4] as the encoding argument, and the text getters decode with that same argument, so text
 * given there comes back through the getters. getParametersString joins labels with the sequence
 * number and both decoded texts.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class BinaryPairEvent extends CommandBase {
    /**
     * The arrays are stored as given, and the getters return the same arrays, so a caller's later
     * changes show through.
     */
    private final byte firstBytes[];
    private final byte secondBytes[];

    /**
     * Index 0 is the event name, indices 1 to 3 frame the parameter text, and index 4 is passed to
     * every StringTools encode and decode call.
     */
    private static final String[] labels = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

    public BinaryPairEvent(Session session, byte first[], byte second[]) {
        super(session);

        Assert.notNull(first);
        firstBytes = first;

        Assert.notNull(second);
        secondBytes = second;
    }

    public BinaryPairEvent(Session session, String first, String second) {
        this(session, StringTools.encode(first, labels[4]), StringTools.encode(second, labels[4]));
    }

    public byte[] getFirstBytes() {
        return firstBytes;
    }

    public String getFirstText() {
        return StringTools.decode(firstBytes, labels[4]);
    }

    public byte[] getSecondBytes() {
        return secondBytes;
    }

    public String getSecondText() {
        return StringTools.decode(secondBytes, labels[4]);
    }

    public String getName() {
        return labels[0];
    }

    public String getParametersString() {
        return labels[2] + sequenceNumber +
                labels[3] + getFirstText() +
                labels[1] + getSecondText();
    }

    /**
     * The cast throws ClassCastException if this event is handed to a handler of another type.
     */
    protected void accept(EventHandler eventHandler) {
        ((BinaryPairEventHandler) eventHandler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char temp[] = s.toCharArray();
        if (temp.length == 1)
            temp[0] = (char) (temp[0] ^ 2);
        return temp;
    }

    /**
     * One-character input is first XOR-ed with 2; then each character is XOR-ed with a mask chosen
     * by its index modulo 5, for example index 3 uses 69.
     */
    private static String decode(char temp[]) {
        for (int i = 0; i < temp.length; i++) {
            int mask;
            switch (i % 5) {
                case 1: // '\001'
                    mask = 45;
                    break;

                case 3: // '\003'
                    mask = 69;
                    break;

                case 2: // '\002'
                    mask = 102;
                    break;

                case 0: // '\0'
                    mask = 9;
                    break;

                default:
                    mask = 2;
                    break;
            }
            temp[i] = (char) (temp[i] ^ mask);
        }

        return (new String(temp)).intern();
    }
}
