package com.elrorio.util.functor;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces each match of a regular expression with a value, taken as it is.
 */
public class RegexValueReplacer extends UnaryFunction<String, String> {

    private final Pattern pattern;
    private final String value;

    public RegexValueReplacer(String pattern, String value) {
        this(Pattern.compile(pattern), value);
    }

    private RegexValueReplacer(Pattern pattern, String value) {
        this.pattern = pattern;
        // A null value removes the matches.
        this.value = value == null ? "" : value;
    }

    public String evaluate(String s) {
        // quoteReplacement makes $ and \ literal: a value of "$1" inserts "$1", not group 1. Null
        // input gives null.
        return s == null ? null : pattern.matcher(s).replaceAll(Matcher.quoteReplacement(value));
    }

    /** The function that replaces each key of the map, as it is written, with its value. */
    public static UnaryFunction<String, String> make(Map<String, String> values) {
        UnaryFunction<String, String> result = new Identity<String>();
        for (Iterator<Map.Entry<String, String>> i = values.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<String, String> e = i.next();
            // Keys are quoted to match literally. Replacements run in the map's iteration order,
            // each on the result before it: with {"a"="b", "b"="c"} in that order, "a" becomes
            // "c".
            result = result.then(new RegexValueReplacer(Pattern.compile(Pattern.quote(e.getKey())), e.getValue()));
        }
        return result;
    }
}
