package com.elrorio.util.workflow;

public final class NullExpression implements Expression {

    /**
     * Expression text.
     */
    private static final String text = decodeToString(toXorChars("".toCharArray()));

    /**
     * Return null.
     *
     * @param context context data
     *
     * @return null
     */
    public Object compute(Context context) {
        return null;
    }

    /**
     * Returns expression text.
     *
     * @return expression text
     */
    @Override
    public String toString() {
        return text;
    }

    // First decoding step for short encoded strings.
    private static char[] toXorChars(char[] chars) {
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant.
    private static String decodeToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 122;
                    break;
                case 1:
                    xor = 10;
                    break;
                case 2:
                    xor = 33;
                    break;
                case 3:
                    xor = 96;
                    break;
                default:
                    xor = 9;
            }
            chars[i] = (char) (chars[i] ^ xor);
        }
        return new String(chars).intern();
    }
}
