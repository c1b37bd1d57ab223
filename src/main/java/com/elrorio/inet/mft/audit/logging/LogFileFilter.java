/*
 * Filename filter that accepts a file only when its name ends with a fixed suffix. The directory
 * argument plays no part in the decision.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.io.FilenameFilter;

final class LogFileFilter implements FilenameFilter {
	
    private static final String suffix = decode(toChars(""));
    
    /**
     * The match uses String.endsWith, so it is case-sensitive and ignores the directory; a name
     * equal to the suffix alone is also accepted.
     */
    public boolean accept(File dir, String name) {
        return name.endsWith(suffix);
    }
    /**
     * Only a one-character input gets its character XORed before decode runs.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }
    
    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, and the result
     * is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0x6f : i % 5 == 1 ? 0x08 : i % 5 == 2 ? 0x0d : i % 5 == 3 ? 0x75 : 0x7b;
        }
        return new String(chars).intern();
    }
}
