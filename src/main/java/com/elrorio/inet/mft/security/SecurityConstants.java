/*
 * Holds one public string constant, computed when the class is initialized by the two helpers
 * below; the private constructor prevents instances.
 */
package com.elrorio.inet.mft.security;

public class SecurityConstants {

    /**
     * Computed once, during class initialization, before any other code can read it.
     */
    public static final String constantValue = decodeString(toChars(""));

    private SecurityConstants() {
    }

    // string constant decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-char string is first XORed with 99.
        if (chars.length == 1)
            chars[0] ^= 99;
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each char in place with a key chosen by its index modulo 5, then interns the
        // result.
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 99;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
