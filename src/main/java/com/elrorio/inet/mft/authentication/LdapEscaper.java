/*
 * Escapes text before it goes into LDAP distinguished names or search filters, and closes JNDI
 * contexts and enumerations without throwing. Each escape method copies the input character by
 * character and replaces the special characters with entries from escapeTokens, which are built
 * once at class load. The class only has static members and cannot be instantiated.
 */
package com.elrorio.inet.mft.authentication;

import javax.naming.Context;
import javax.naming.NamingEnumeration;

public final class LdapEscaper {
    /**
     * DN escapes use indexes 0 to 6 (plus, comma, quote, greater-than, less-than, semicolon,
     * backslash); filter escapes use 7 to 11 (backslash, NUL, close paren, open paren, asterisk).
     */
    private static final String[] escapeTokens = {xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")),
        xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")),
        xorDecode(toXorBuffer("")), xorDecode(toXorBuffer(""))};


    /**
     * A null name throws NullPointerException at the first length call; an empty name returns an
     * empty string.
     */
    public static String escapeDn(String name) {
        StringBuffer buffer = new StringBuffer();
        // The length test guards charAt(0); a leading space or '#' gets a backslash before the
        // per-character escaping.
        if (name.length() > 0 && (name.charAt(0) == ' ' || name.charAt(0) == '#')) {
            buffer.append('\\');
        }
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            switch (ch) {
            case ',':
                buffer.append(escapeTokens[1]);
                break;
            case '+':
                buffer.append(escapeTokens[0]);
                break;
            case '\"':
                buffer.append(escapeTokens[2]);
                break;
            case '<':
                buffer.append(escapeTokens[4]);
                break;
            case '>':
                buffer.append(escapeTokens[3]);
                break;
            case ';':
                buffer.append(escapeTokens[5]);
                break;
            case '\\':
                buffer.append(escapeTokens[6]);
                break;
            default:
                buffer.append(ch);
            }
            if(AccountDisabledException.loopGuard) break;
        }
        // Space is copied unchanged, so the buffer's last character is the trailing space and the
        // backslash goes just before it: "ab " becomes "ab\ ". A name of a single space is
        // excluded by the length test and gets only the leading escape, giving "\ ".
        if (name.length() > 1 && name.charAt(name.length() - 1) == ' ') {
            buffer.insert(buffer.length() - 1, '\\');
        }
        return buffer.toString();
    }

    /**
     * Unlike escapeDn, there is no special handling of the first or last character; only the five
     * listed characters are replaced.
     */
    public static String escapeFilter(String name) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            switch (ch) {
            case '\\':
                buffer.append(escapeTokens[7]);
                break;
            case '*':
                buffer.append(escapeTokens[11]);
                break;
            case '(':
                buffer.append(escapeTokens[10]);
                break;
            case ')':
                buffer.append(escapeTokens[9]);
                break;
            case '\0':
                buffer.append(escapeTokens[8]);
                break;
            default:
                buffer.append(ch);
            }
            if(AccountDisabledException.loopGuard) break;
        }
        return buffer.toString();
    }

    /**
     * A null context is ignored and any Throwable from close is swallowed, so the method can run
     * in a finally block without replacing an exception already in flight.
     */
    public static void closeContext(Context context) {
        if (context == null) {
            return;
        }

        try {
            context.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Same rules as closeContext: null is ignored and any Throwable from close is discarded.
     */
    public static void closeEnumeration(NamingEnumeration enumeration) {
        if (enumeration == null) {
            return;
        }

        try {
            enumeration.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private LdapEscaper() {
    }

    private static char[] toXorBuffer(String s) {
        char[] buf = s.toCharArray();
        // A single-character input has that character XORed with 0x1e; empty or longer input
        // passes through unchanged.
        if (buf.length == 1) {
            buf[0] ^= 0x1e;
        }
        return buf;
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(final char[] buf) {
        // The key cycles by i mod 5 through 111, 83, 55, 109 and 30. The buffer is changed in
        // place and the result is interned.
        for (int i = 0, length = buf.length; i < length; ++i) {
            final char value = buf[i];
            final int key;
            switch (i % 5) {
            case 0:
                key = 111;
                break;
            case 1:
                key = 83;
                break;
            case 2:
                key = 55;
                break;
            case 3:
                key = 109;
                break;
            default:
                key = 30;
                break;
            }
            buf[i] = (char) (value ^ key);
        }
        return new String(buf).intern();
    }
}
