package com.elrorio.util.workflow;

public final class NullOperator implements UnaryOperator, BinaryOperator {

    /**
     * Operator text.
     */
    private static final String text = decodeToString(toXorChars("".toCharArray()));

    /**
     * Returns null.
     *
     * @param operand operand
     *
     * @return null
     */
    public Object apply(Object operand) {
        return null;
    }

    /**
     * Returns null.
     *
     * @param left left operand
     * @param right right operand
     *
     * @return null
     */
    public Object apply(Object left, Object right) {
        return null;
    }

    /**
     * Returns operator text.
     *
     * @return operator text
     */
    @Override
    public String toString() {
        return text;
    }

    // First decoding step for short encoded strings.
    private static char[] toXorChars(char[] chars) {
        if (chars.length == 1) {
            chars[0] ^= 67;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant.
    private static String decodeToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 4;
                    break;
                case 1:
                    xor = 83;
                    break;
                case 2:
                    xor = 102;
                    break;
                case 3:
                    xor = 34;
                    break;
                default:
                    xor = 67;
            }
            chars[i] = (char) (chars[i] ^ xor);
        }
        return new String(chars).intern();
    }

}
