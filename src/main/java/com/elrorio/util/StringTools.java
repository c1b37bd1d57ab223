package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers: checks, splitting and joining, and encoding to bytes.
 */
public final class StringTools {

    private StringTools() {
    }

    /** True when the string is neither null nor empty. */
    public static boolean isValidString(String s) {
        // A string of only spaces counts as valid.
        return s != null && s.length() > 0;
    }

    /**
     * The bytes of the string in the named character set.
     * @throws IllegalArgumentException if the character set is not supported
     */
    public static byte[] encode(String s, String charsetName) {
        try {
            return s.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            // An unsupported name becomes an unchecked exception whose message is the name.
            throw new IllegalArgumentException(charsetName, e);
        }
    }

    /**
     * The string that the bytes hold in the named character set.
     * @throws IllegalArgumentException if the character set is not supported
     */
    public static String decode(byte[] data, String charsetName) {
        try {
            return new String(data, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(charsetName, e);
        }
    }

    /** Replaces every occurrence of the given text. */
    public static String replace(String s, String from, String to) {
        // An empty 'from' would match at every position, so s is returned unchanged; a null 'to'
        // is inserted as "null".
        if (s == null || from == null || from.length() == 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        for (int i = s.indexOf(from); i >= 0; i = s.indexOf(from, start)) {
            sb.append(s, start, i).append(to);
            // The search goes on after the match, so matches never overlap and inserted text is
            // not searched: replace("aaa", "aa", "b") gives "ba".
            start = i + from.length();
        }
        return sb.append(s.substring(start)).toString();
    }

    /** The values' strings, joined by the separator. */
    public static String combine(Object[] values, String separator) {
        // An empty array gives ""; null values are written as "null".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * Splits the string at each of the separator characters.
     * @param keepEmpty whether the empty parts between two separators next to
     *          each other (or at either end) are kept
     */
    public static String[] split(String s, String separators, boolean keepEmpty) {
        List parts = new ArrayList();
        int start = 0;
        // Each character of separators splits on its own: split(",a,,b", ",", true) gives "", "a",
        // "", "b"; with false, "a", "b".
        for (int i = 0; i < s.length(); i++) {
            if (separators.indexOf(s.charAt(i)) >= 0) {
                add(parts, s.substring(start, i), keepEmpty);
                start = i + 1;
            }
        }
        // The part after the last separator; an empty string gives one empty part when kept, none
        // otherwise.
        add(parts, s.substring(start), keepEmpty);
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    /**
     * Splits the string at each of the separator characters that is not
     * between an opening and a closing quote; the quotes are dropped.
     * @param keepEmpty whether empty parts are kept
     */
    public static String[] splitQuoted(String s, String separators, char openQuote, char closeQuote,
                                       boolean keepEmpty) {
        List parts = new ArrayList();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        // Keeps a quoted part even when it is empty: "\"\"" gives one empty part with keepEmpty
        // false.
        boolean hadQuote = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quoted) {
                // There is no escape; the first close quote ends the quote. An unclosed quote
                // takes the rest, separators included.
                if (c == closeQuote) {
                    quoted = false;
                } else {
                    part.append(c);
                }
            } else if (c == openQuote) {
                // Quotes may come inside a part: x"y z" with a space separator gives "xy z".
                quoted = true;
                hadQuote = true;
            } else if (separators.indexOf(c) >= 0) {
                add(parts, part.toString(), keepEmpty || hadQuote);
                part.setLength(0);
                hadQuote = false;
            } else {
                part.append(c);
            }
        }
        add(parts, part.toString(), keepEmpty || hadQuote);
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    private static void add(List parts, String part, boolean keepEmpty) {
        if (keepEmpty || part.length() > 0) {
            parts.add(part);
        }
    }
}
