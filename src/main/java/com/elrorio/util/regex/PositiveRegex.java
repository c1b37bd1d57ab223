package com.elrorio.util.regex;

/**
 * The expression that every text matches.
 */
public class PositiveRegex implements Regex {

    public boolean matches(String text) {
        // True for any input, including the empty text.
        return true;
    }
}
