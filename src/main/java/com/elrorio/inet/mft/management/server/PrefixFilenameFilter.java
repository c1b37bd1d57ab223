/*
 * Accepts file names that start with the given prefix and end with a fixed extension held in a
 * static constant. The directory argument is ignored.
 */
package com.elrorio.inet.mft.management.server;

import java.io.File;
import java.io.FilenameFilter;

public class PrefixFilenameFilter implements FilenameFilter {

    private final String prefix;
    private static final String extension = decode(toChars(""));

    public PrefixFilenameFilter(String prefix) {
        // A null prefix is stored as given and makes accept throw NullPointerException from
        // startsWith.
        this.prefix = prefix;
    }

    public boolean accept(File dir, String name) {
        // Both tests are case-sensitive. For example, prefix "cfg" accepts "cfg-1" followed by the
        // extension but rejects "CFG-1" followed by the extension.
        return name.startsWith(prefix) && name.endsWith(extension);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 39);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constant.
    private static String decode(char[] chars) {
        // The key cycles with the index modulo 5, with a default for the fifth position. Running
        // the loop twice returns the input.
        for (int i = 0, n = chars.length; i < n; i++) {
            char key = 39;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
