/*
 * Replaces every match of a Java regular expression with the replacement text, then hands the
 * result to the next filter in the chain, if there is one.
 */
package com.elrorio.util;

/**
 * Replaces each match of a regular expression.
 */
public class RegexpFilter extends StringFilter {

    private final String pattern;
    private final String replacement;

    public RegexpFilter(String pattern, String replacement) {
        this(pattern, replacement, null);
    }

    public RegexpFilter(String pattern, String replacement, StringFilter next) {
        super(next);
        Assert.notNull(pattern);
        Assert.notNull(replacement);
        this.pattern = pattern;
        this.replacement = replacement;
    }

    protected String doApply(String s) throws ProcessException {
        try {
            // The pattern is compiled again on each call; in the replacement, $n stands for group
            // n, so pattern "(a)" with replacement "$1x" turns "ab" into "axb".
            return s.replaceAll(pattern, replacement);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // A malformed pattern or replacement (an IllegalArgumentException) or a replacement
            // naming a group the pattern lacks (an IndexOutOfBoundsException) comes out as this
            // filter's ProcessException.
            throw new ProcessException(this, e);
        }
    }
}
