package com.elrorio.inet.vfs;

/**
 * Holds string constants that are stored XOR-encoded and decoded
 * when the class is initialized.
 */
public class ConstantStrings {

    public static final String thirdText = fromXorChars(toXorChars(""));
    public static final String firstText;
    public static final String secondText;

    static {
        secondText = fromXorChars(toXorChars(""));
        firstText  = fromXorChars(toXorChars(""));
    }


    /**
     * Decode a string from a char array by XOR'ing each character with a mask
     * that depends on the character position. The output is interned.
     *
     * @param buf the encoded string buffer
     *
     * @return the decoded string.
     */
    private static String fromXorChars(char[] buf) {

        for (int i=0, length = buf.length; i < length; ++i) {
            char c;
            switch (i % 5) {
                case 0:  c = (char)0x14; break;
                case 1:  c = (char)0x77; break;
                case 2:  c = (char)0x36; break;
                case 3:  c = (char)0x2c; break;
                default: c = (char)0x5c; break;
            }
            buf[i] = (char)(buf[i] ^ c);
        }

        return new String(buf).intern();
    }

    private static char[] toXorChars(String buf) {
        char[] chars = buf.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\\';
        }

        return chars;
    }

    protected ConstantStrings() {
    }
}
