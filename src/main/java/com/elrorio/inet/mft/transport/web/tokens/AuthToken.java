/*
 * Holds a web user's domain, username and password, set once in the constructor and exposed only
 * through getters. Equality and hashing use the domain and username only, so two tokens that
 * differ just by password are equal and share a hash code. toString also leaves the password out
 * and prints the domain and username joined by two masked constants from STRINGS, which toChars
 * and decode build once when the class loads.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

/**
 * Identifies web user.
 *
 */
public class AuthToken implements Token {

    private String domain;
    private String username;
    private String password;

    public static int counter;

    /**
     * Index 1 is the toString prefix and index 0 the separator between domain and username.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    /**
     * Domain and username must pass Assert.isValidString, while password only has to pass
     * Assert.notNull.
     */
    public AuthToken(String domain, String username, String password) {
        int flag = counter;
        Assert.isValidString(domain);
        Assert.isValidString(username);
        Assert.notNull(password);

        this.domain = domain;
        this.username = username;
        this.password = password;

        if (flag != 0) {
            Event.counter++;
        }
    }

    public String getDomain() {
        return domain;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final AuthToken authToken = (AuthToken) o;

        // Leaves out the password on purpose of the field set; it assumes domain and username are
        // non-null, as the constructor asserts.
        return domain.equals(authToken.domain) && username.equals(authToken.username);

    }

    public int hashCode() {
        int result;
        result = domain.hashCode();
        // Combines the same two fields equals compares, so equal tokens always get equal hash
        // codes.
        result = 29 * result + username.hashCode();
        return result;
    }

    public String toString() {
        StringBuffer result = new StringBuffer(STRINGS[1]);
        result.append(getDomain());
        result.append(STRINGS[0]);
        result.append(getUsername());
        return result.toString();
    }

    /**
     * Copies the text into a new array; only a one-character string has its character XORed with
     * 0x10 before decode sees it.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    // Decodes a masked string constant.
    private static String decode(char[] chars) {
        // XORs each character in place with a key picked by its position modulo 5, so the key
        // sequence repeats every five characters; the interned result lets equal constants share
        // one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 40; break;
                case 1: key = 42; break;
                case 2: key = 66; break;
                case 3: key = 79; break;
                default: key = 16; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
