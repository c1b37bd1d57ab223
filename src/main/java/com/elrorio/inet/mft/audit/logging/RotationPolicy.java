/*
 * Base class for the rotation policies, holding the directory where log files are kept. The
 * directory must pass isValidString when a policy is built. currentFile names today's file by
 * formatting the current date and adding a fixed suffix. Subclasses decide through isRotationDue
 * when a file should be rotated.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class RotationPolicy 
    implements RotationPolicy2 {

    public static boolean enabled = !true;

    private final String directory; 

    protected RotationPolicy(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    private static final String dateFormatDirective = decode(toChars(""));
    private static final String fileNameSuffix = decode(toChars(""));
    
    /**
     * Builds a new SimpleDateFormat on each call, since that class is not thread-safe and must not
     * be shared. Two calls in the same formatting period give the same file.
     */
    public File currentFile() {
        String currentDate = new SimpleDateFormat(dateFormatDirective).format(new Date());
    	return new File(directory, currentDate + fileNameSuffix);
    }

    /**
     * Only a one-character input is XORed here first; other lengths pass through unchanged.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { chars[0] ^= 0x20; }
        return chars;
    }
    
    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5, then
     * interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0x33 : i % 5 == 1 ? 0x2b : i % 5 == 2 ? 0x78 : i % 5 == 3 ? 0x3d : 0x20;
        }
        return new String(chars).intern();
    }
}
