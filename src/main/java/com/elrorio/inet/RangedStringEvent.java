/*
 * Command carrying a label and optional minimum and maximum bounds, delivered to a
 * RangedStringHandler through accept. The constructor requires a label that passes
 * Assert.isValidString. It checks a given minValue against 0 and max, and a given max against 0.
 * getParametersString prints all three, and a missing bound appears as null.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangedStringEvent extends Command {

    private final String label;
    private final Long minValue;
    private final Long maxValue;

    private static final String[] strings = new String[] {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public RangedStringEvent(Session connection, String label, Long minValue, Long max) {

        super(connection);
        Assert.isValidString(label);

        this.label = label;
        if (minValue != null) {
            // Checked before max itself is validated. For example, min 5 with max 3 fails, and min
            // 0 with max 0 passes.
            Assert.inRangeInclusive(minValue, 0L, max, strings[3]);
        }
        if (max != null) {
            // A given max must be 0 or more. Either bound may be null and is stored that way.
            Assert.greaterOrEqual(max, 0L, strings[3]);
        }
        this.minValue = minValue;
        this.maxValue = max;
    }

    public String getLabel() {
        return label;
    }

    public Long getMinValue() {
        return minValue;
    }

    public Long getMaxValue() {
        return maxValue;
    }

    @Override
    public String getName() {
        return strings[4];
    }

    @Override
    public String getParametersString() {
        return strings[2] + label + strings[1] + minValue + strings[0] + maxValue;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((RangedStringHandler)handler).onRangedString(this);
    }

    /**
     * Only a one-character input changes, by XOR with 0x4D.
     */
    private static char[] decodeChars(String s) {
        char[] ch = s.toCharArray();
        if (ch.length == 1) {
            ch[0] = (char) (ch[0] ^ 0x4D);
        }
        return ch;
    }

    /**
     * The key for each char comes from its index modulo 5. For example, index 4 uses the default
     * key, 77.
     */
    private static String decodeString(char[] ch) {
        int l = ch.length;
        for (int i = 0; i < l; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: // '\0'
                    k = 107; // 'k'
                    break;

                case 1: // '\001'
                    k = 127; // '\177'
                    break;

                case 2: // '\002'
                    k = 6;
                    break;

                case 3: // '\003'
                    k = 10;
                    break;

                default:
                    k = 77; // 'M'
                    break;
            }
            ch[i] = (char) (ch[i] ^ k);
        }
        return (new String(ch)).intern();
    }
}
