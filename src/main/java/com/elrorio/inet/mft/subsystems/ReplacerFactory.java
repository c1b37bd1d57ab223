/*
 * Builds string-rewriting functions from regular-expression patterns held as decoded constants,
 * and composes them into chains with then. Single replacers put a caller's value, or the
 * working-directory path, in place of one pattern. buildReplacer and createPathReplacer chain the
 * path, prefix and suffix steps, and buildReplacer first applies a replacer made from a
 * formatter-context map. Each call builds new replacer objects.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.functor.RegexValueReplacer;
import com.elrorio.util.functor.RegexValueSubstituter;
import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ReplacerFactory {

    public static final String[] sysLabels = {
        decode(encode("")),  // 0
        decode(encode("")),  // 1
        decode(encode("")),  // 2
        decode(encode("")),  // 3
    };

    public static final String[] errorLabels = {
        decode(encode("")),  // 0
        decode(encode("")),  // 1
        decode(encode("")),  // 2
        decode(encode("")),
    };

    public static final String[] pathLabels = {
        decode(encode("")),  // 0
        decode(encode("")),  // 1
    };

    private static final String EMPTY = "";

    private static final String stripPattern = decode(encode(""));
    
    private static final String suffixPattern = decode(encode(""));
    private static final String trailingPattern = decode(encode(""));
    private static final String leadingPattern = decode(encode(""));
    private static final String replacement = decode(encode(""));
    private static final String pathPattern = decode(encode(""));
    private static final String prefixPattern = decode(encode(""));
    private static final String tokenPattern = decode(encode(""));

    public static int loopGuard;

    /**
     * This is string concatenation, so a null argument still yields a String instead of throwing.
     */
    public static String wrap(String now) {
        return "" + now + "";
    }

    /**
     * currentDirectory() is evaluated when the replacer is built, not when it is applied, so the
     * path is fixed into the returned function.
     */
    public static UnaryFunction<String,String> pathReplacer() {
        return new RegexValueReplacer(pathPattern, currentDirectory());
    }

    public static UnaryFunction<String,String> nameReplacer(String name) {
        return new RegexValueReplacer(prefixPattern, name);
    }

    public static UnaryFunction<String,String> suffixReplacer(String suffix) {
        return new RegexValueReplacer(suffixPattern, suffix);
    }

    public static UnaryFunction<String,String> tokenReplacer(String suffix) {
        return new RegexValueReplacer(tokenPattern, suffix);
    }

    /**
     * The steps are composed with then in this order: the formatter-context replacer, the
     * working-directory path, prefixPattern filled with the path argument, then suffixPattern
     * filled with name. Reordering them can change results when one step's output matches a later
     * pattern.
     */
    public static UnaryFunction<String,String> buildReplacer(String path, String name, Map<String,String> formatterContext) {
        return RegexValueReplacer.make(formatterContext).
          then(pathReplacer()).
          then(nameReplacer(path)).
          then(suffixReplacer(name));
    }

    /**
     * This is the same chain as buildReplacer without the formatter-context step.
     */
    public static UnaryFunction<String,String> createPathReplacer(String path, String name) {
        return pathReplacer().
          then(nameReplacer(path)).
          then(suffixReplacer(name));
    }

    /**
     * The token argument fills suffixPattern and the suffix argument fills tokenPattern.
     */
    public static UnaryFunction<String,String> suffixAndTokenReplacer(String token, String suffix) {
        return suffixReplacer(token).
          then(tokenReplacer(suffix));
    }

    public static UnaryFunction<String,String> leadingSubstituter() {
        // leadingSubstituter and trailingSubstituter share the one replacement string and differ
        // only in the pattern.
        return new RegexValueSubstituter(leadingPattern, replacement);
    }

    public static UnaryFunction<String,String> trailingSubstituter() {
        return new RegexValueSubstituter(trailingPattern, replacement);
    }

    /**
     * The private constructor means the class is used only through its static members.
     */
    private ReplacerFactory() { }

    public static String currentDirectory() {
        try {
            // new File("") resolves against the process working directory, and every match of
            // stripPattern is removed from its canonical path.
            return new File(EMPTY).getCanonicalPath().replaceAll(stripPattern, EMPTY);
        }
        catch (IOException ioe) {
            // On IOException the caller gets EMPTY instead of an exception, so building a path
            // replacer never fails here.
            return EMPTY;
        }
    }

    // First step of the XOR string decoding; single characters get an extra XOR.
    private static char[] encode(final String string) {
        final char[] ref = string.toCharArray();
        if (ref.length == 1) {
            ref[0] ^= 'h';
        }
        return ref;
    }

    // XORs each character with a key that cycles over five values.
    private static String decode(final char[] data) {
        final int length = data.length;
        // copy is the same array as data, not a duplicate, so the XOR overwrites the caller's
        // array in place; each caller passes a fresh array from toCharArray.
        char[] copy = data;
        for (int i = 0; i < length; i++) {
            int key;
            // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2 and uses
            // the case 2 key.
            switch (i % 5) { 
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 104;
                    break;
            }
            copy[i] ^= key;
        }
        // intern() returns the pooled instance, so equal decoded strings share one object.
        return new String(copy).intern();
    }

}
