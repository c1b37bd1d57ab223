package com.elrorio.util.regex;

/**
 * A compiled regular expression.
 */
public interface Regex {

    /** Whether the whole text matches. */
    boolean matches(String text);
}
