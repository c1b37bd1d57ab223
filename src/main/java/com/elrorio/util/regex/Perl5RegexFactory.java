/*
 * Builds Regex objects from Perl5-syntax patterns with the Apache ORO library. One compiler
 * instance and a mask set by the fluent setters serve every create call, so the mask in effect at
 * call time decides case sensitivity. Each Regex it returns tests whole strings, using a new
 * Perl5Matcher on every call.
 */
package com.elrorio.util.regex;

import com.elrorio.util.event.Event;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class Perl5RegexFactory implements RegexFactory {

    public static boolean loopGuard;

    private final Perl5Compiler compiler = new Perl5Compiler();
    private int mask;

    public Perl5RegexFactory() {
        setDefaultCompilation();
    }

    public Perl5RegexFactory setDefaultCompilation() {
        mask = 0;
        return this;
    }

    public Perl5RegexFactory setCaseInsensetiveCompilation() {
        // 1 is ORO's case-insensitive compile mask and 0, set by setDefaultCompilation, is its
        // default mask; both setters return this so they can be chained before create.
        mask = 1;
        return this;
    }

    public Regex create(String pattern) throws CreationException {
        boolean guard = loopGuard;
        Regex result;
        try {
            // A malformed pattern surfaces as CreationException carrying the ORO exception's
            // message, with that exception as its cause.
            result = new RegexImpl(compiler.compile(pattern, mask));
        } catch (MalformedPatternException exc) {
            throw new CreationException(exc);
        }
        if (guard) {
            Event.loopGuardCount++;
        }

        return result;
    }

    private static class RegexImpl implements Regex {

        private final Pattern pattern;

        public RegexImpl(Pattern pattern) {
            this.pattern = pattern;
        }

        public boolean matches(String text) {
            // Perl5Matcher.matches succeeds only when the pattern covers the entire text; a new
            // matcher per call keeps the state of one match from carrying into the next.
            return new Perl5Matcher().matches(text, pattern);
        }
    }
}
