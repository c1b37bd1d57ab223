/*
 * Returns TRUE when the first operand's text does not fully match the regular expression in the
 * second operand. toString gives a label computed once at class load through seedChars then
 * decodeChars.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

import java.util.regex.Pattern;

public final class StringNotMatchOperator
        implements BinaryOperator {
    private static final String label = decodeChars(seedChars(""));

    public Object apply(Object o, Object o1) {
        // A null operand yields FALSE, so a missing value never counts as a non-match.
        if (o == null || o1 == null) {
            return Boolean.FALSE;
        }
        // matches() needs the whole text to match: "abc" with "b" gives TRUE, with "a.*" gives
        // FALSE. The pattern is compiled again on each call.
        return Pattern.compile(o1.toString()).matcher(o.toString()).matches() ? Boolean.FALSE : Boolean.TRUE;
    }

    @Override
    public String toString() {
        return label;
    }

    private static char[] seedChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character array is changed; arrays of any other length pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    // Undoes the XOR mask over the label characters, using a five-value repeating key.
    private static String decodeChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char k;
            switch (i % 5) {
                case 0: {
                    k = 79;
                    break;
                }
                case 1: {
                    k = 87;
                    break;
                }
                case 2: {
                    k = 75;
                    break;
                }
                case 3: {
                    k = 125;
                    break;
                }
                default: {
                    k = 26;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ k);
        }
        return new String(chars).intern();
    }
}
