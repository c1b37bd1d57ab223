package com.elrorio.util;

/**
 * A pattern with wildcards: '*' stands for any characters, '?' for any one
 * character; the other characters stand for themselves.
 */
public class Wildcard {

    private final String wildcard;

    public Wildcard(String wildcard) {
        Assert.notNull(wildcard);
        this.wildcard = wildcard;
    }

    public String getWildcard() {
        return wildcard;
    }

    /** Whether the whole text matches the pattern. */
    public boolean matches(String text) {
        int p = 0;
        int t = 0;
        // star is the last '*' seen; mark is how far into the text that star reaches.
        int star = -1;
        int mark = 0;
        while (t < text.length()) {
            // '?' matches any one character; the comparison is case-sensitive.
            if (p < wildcard.length() && (wildcard.charAt(p) == '?' || wildcard.charAt(p) == text.charAt(t))) {
                p++;
                t++;
            } else if (p < wildcard.length() && wildcard.charAt(p) == '*') {
                // The star first matches nothing.
                star = p++;
                mark = t;
            } else if (star >= 0) {
                // On a mismatch the last star takes one more character and the pattern after it is
                // tried again: "*.txt" matches "a.txt".
                p = star + 1;
                t = ++mark;
            } else {
                return false;
            }
        }
        // Stars left at the end match the empty rest: "a*" matches "a"; an empty pattern matches
        // only empty text.
        while (p < wildcard.length() && wildcard.charAt(p) == '*') {
            p++;
        }
        return p == wildcard.length();
    }

    public String toString() {
        return wildcard;
    }
}
