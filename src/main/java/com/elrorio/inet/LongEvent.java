/*
 * Command event holding one long value, dispatched to EventVisitor.onLongEvent. getName returns
 * strings[2], and getParametersString renders strings[1], CommandBase's sequence number,
 * strings[0] and the value. All three strings are built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class LongEvent extends CommandBase {

    private final long value;

    public LongEvent(Session source, long i) {
        super(source);
        value = i;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // e.g. sequence 3 and value -42 give strings[1] + "3" + strings[0] + "-42"; append(long)
        // writes the signed decimal form.
        StringBuffer buffer = new StringBuffer(strings[1]);
        buffer.append(sequenceNumber);
        buffer.append(strings[0]);
        buffer.append(value);
        return buffer.toString();
    }

    @Override
    protected void accept(EventHandler visitor) {
        ((EventVisitor) visitor).onLongEvent(this);
    }

    // Reverses the XOR obfuscation applied to string literals
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by index modulo 5, so every fifth character shares a key.
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        // A one-character input gets this XOR in addition to decodeString's index-0 key.
        if (chars.length == 1) {
            chars[0] ^= 95;
        }

        return chars;
    }

    /**
     * Index order here fixes what getName and getParametersString read.
     */
    private static final String[] strings = new String[]{decodeString(toCharKey("")), decodeString(toCharKey("")), decodeString(toCharKey(""))};
}
