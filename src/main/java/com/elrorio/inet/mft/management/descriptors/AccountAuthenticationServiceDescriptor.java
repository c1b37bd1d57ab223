/*
 * Holds one fixed text, built once when the class loads, and returns it from toString on every
 * call. The static block turns a string literal into a char array with toKeyChars, runs it through
 * the positional XOR pass in decrypt, and stores the interned result.
 */
package com.elrorio.inet.mft.management.descriptors;

public class AccountAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    
    private static final String description;
    static {
        char[] keys = toKeyChars("");

        description = decrypt(keys);
    }

    public String toString() {
        return description;
    }

    /**
     * Converts the literal to a char array. Only a one-character input gets its char XORed with a
     * separate constant; longer or empty inputs pass through unchanged.
     */
    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        
        if (keys.length == 1) {
            keys[0] ^= 0x63;
        }

        return keys;
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 99;
            }

            // For index 7, 7 % 5 is 2, so key 31 is used. XOR with the same key twice gives back
            // the original char, so this pass undoes itself.
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
