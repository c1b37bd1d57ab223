/*
 * Holds a header value for one MIME part at a given level and answers whether that value contains
 * each of five fixed tokens from the strings table. The value is lowercased once in the
 * constructor, and each matchesOption method is a substring test against it. A null value makes
 * every test return false.
 */
package com.elrorio.inet.imap;

import com.elrorio.inet.MimePart;

import java.io.Serializable;

public class HeaderRule implements Serializable {

    private MimePart owner;
    private String lowerValue = null;
    private int level;

    /**
     * Built once at class load, and because it is static, the tokens are not part of the
     * serialized form.
     */
    private static final String[] strings = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };

    /**
     * Lowercasing here means later matches ignore the case of the stored value, while a null value
     * stays null.
     */
    public HeaderRule (MimePart owner, int level, String value) {
        this.owner = owner;
        this.level = level;
        if (value != null) {
            lowerValue = value.toLowerCase();
        }
    }

    public boolean matchesOption1() {
        return containsToken(strings[1]);
    }

    public boolean matchesOption4() {
        return containsToken(strings[4]);
    }

    public boolean matchesOption0() {
        return containsToken(strings[0]);
    }

    public boolean matchesOption2() {
        return containsToken(strings[2]);
    }

    public boolean matchesOption3() {
        return containsToken(strings[3]);
    }

    public MimePart getOwner() {
        return owner;
    }

    public int getLevel() {
        return level;
    }

    /**
     * This is a plain substring search, so a token also matches inside a longer word.
     */
    private boolean containsToken (String token) {
        if (lowerValue == null)
            return false;
        return lowerValue.indexOf(token) != -1;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u001a';
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by index modulo 5 and interns the
     * resulting string.
     */
    private static String decrypt(char[] s) {
        int length = s.length;
        char[] cArray = s;
        for (int i = 0; length > i; ++i) {
            char c = cArray[i];
            char xor;
            switch (i % 5) {
                case 0:
                    xor = 44;
                    break;
                case 1:
                    xor = 87;
                    break;
                case 2:
                    xor = 11;
                    break;
                case 3:
                    xor = 16;
                    break;
                default:
                    xor = 26;
                    break;
            }
            cArray[i] = (char) (c ^ xor);
        }
        return new String(cArray).intern();
    }
}
