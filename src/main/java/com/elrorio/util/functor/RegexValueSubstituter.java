package com.elrorio.util.functor;

import java.util.regex.Pattern;

/**
 * Replaces each match of a regular expression with a replacement that may
 * refer to the match's groups ($1, ...).
 */
public class RegexValueSubstituter extends UnaryFunction<String, String> {

    private final Pattern pattern;
    private final String replacement;

    public RegexValueSubstituter(String pattern, String replacement) {
        this.pattern = Pattern.compile(pattern);
        this.replacement = replacement;
    }

    public String evaluate(String s) {
        // In the replacement, $n is group n and a literal $ or \ needs a backslash. Null input
        // gives null.
        return s == null ? null : pattern.matcher(s).replaceAll(replacement);
    }
}
