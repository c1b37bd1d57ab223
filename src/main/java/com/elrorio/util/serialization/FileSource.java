/*
 * Exposes one file on disk as a DataSource. Reads open a FileInputStream on it, and writes open a
 * FileOutputStream that replaces any existing content.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSource implements DataSource {

    protected final File file;

    public static int usageCount;

    private static final String pathPrefix = xorDecode(toXorChars(""));

    /**
     * The file is required; only the null check is made here, not whether it exists.
     */
    public FileSource(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public FileSource(String fullName) {
        this(new File(fullName));
    }

    /**
     * False both for a missing path and for a path that names a directory.
     */
    public boolean isAvailable() {
        return file.exists() && file.isFile();
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    /**
     * Opens without append, so existing content is truncated. A missing file is created, but its
     * parent directory must already exist.
     */
    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    @Override
    public String toString() {
        return pathPrefix + file + "";
    }
    private static char[] toXorChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    /**
     * Changes the array in place, XORing each char with one of five fixed values picked by index
     * modulo 5, and returns the result as an interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:chars[i] ^= 118;
                    break;
                case 1:chars[i] ^= 40;
                    break;
                case 2:chars[i] ^= 44;
                    break;
                case 3:chars[i] ^= 81;
                    break;
                default:chars[i] ^= 38;
            }
        }
        return new String(chars).intern();
    }
}
