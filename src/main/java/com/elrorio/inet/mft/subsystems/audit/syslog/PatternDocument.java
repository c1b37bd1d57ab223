/*
 * A Swing text document that keeps its whole content matching a regular expression. Each insertion
 * is tested against the text it would produce, and it is refused with a system beep when that text
 * does not fully match. Both constructors compile the class's default pattern through setPattern,
 * which can later swap in another one.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import java.awt.Toolkit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class PatternDocument extends PlainDocument {

    private static final String pattern = xorDecode(xorChars(""));

    /**
     * A single Matcher is reused for every check by resetting it onto new input, and while it is
     * null every insertion is let through.
     */
    private Matcher matcher;

    public PatternDocument() {
        setPattern(pattern);
    }

    public PatternDocument(Content content) {
        super(content);
        setPattern(pattern);
    }

    public void setPattern(String pattern) {
        matcher = Pattern.compile(pattern).matcher("");

        try {
            matcher.reset(getText(0, getLength()));
            if (matcher.matches()) {
                remove(0, getLength());
            }
        } catch (BadLocationException e) {
            // BadLocationException is a checked exception, so it is rethrown as an Error to keep
            // setPattern and the constructors free of throws clauses.
            throw new Error(e.getMessage(), e);
        }
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // The candidate is the prefix, then the inserted text, then the suffix, so the rule
        // applies to the full result: inserting "x" at offset 1 into "ab" tests "axb".
        if (!isAllowed(getText(0, offs) + str + getText(offs, getLength() - offs))) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            super.insertString(offs, str, a);
        }
    }

    private boolean isAllowed(String text) {
        if (matcher != null) {
            matcher.reset(text);

            // matches() needs the entire text to fit the pattern, not just one part of it.
            return matcher.matches();
        }

        return true;
    }

    // Decodes an encoded string constant with a five-byte repeating XOR key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] ^= (i%5==0)?0x2f:(i%5)==1?0x56:(i%5)==2?0x4b:(i%5)==3?0x6d:0x26;

        return new String(chars).intern();
    }

    // Pre-step of the string decoding: single-character strings get an extra XOR.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x26;

        return chars;
    }
}
