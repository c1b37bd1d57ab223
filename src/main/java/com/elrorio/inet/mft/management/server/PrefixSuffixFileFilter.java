/*
 * Accepts a file name only when it starts with one fixed string and ends with another; the
 * directory argument is ignored. Both strings are built once, when the class loads, by
 * decodeString and are kept in affixes.
 */
package com.elrorio.inet.mft.management.server;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixSuffixFileFilter implements FilenameFilter {

    private static final String[] affixes = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")) };

    public boolean accept(File directory, String fileName) {
        // Mind the index order: affixes[1] is the required prefix and affixes[0] the required
        // suffix. A null fileName throws NullPointerException.
        return fileName.startsWith(affixes[1]) && fileName.endsWith(affixes[0]);
    }

    private static char[] decodeChars(String src) {
        char[] chars = src.toCharArray();

        if (chars.length == 1) {
            // Only input of exactly one character is flipped; any other length passes to
            // decodeString unchanged.
            chars[0] ^= 1;
        }

        return chars;
    }

    // XOR-decodes an embedded string constant with a five-key cycle.
    private static String decodeString(char[] src) {
        char ch[] = src;

        for (int i = 0, n = ch.length; i < n; i++) {
            char c = ch[i];

            switch (i % 5) {
                case 0:
                    c ^= 33;
                    break;

                case 1:
                    c ^= 23;
                    break;

                case 2:
                    c ^= 63;
                    break;

                case 3:
                    c ^= 1;
                    break;

                default:
                    c ^= 1;
                    break;
            }

            ch[i] = c;
        }

        return new String(ch).intern();
    }

}
