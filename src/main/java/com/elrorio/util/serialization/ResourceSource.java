/*
 * Read-only DataSource backed by a classpath resource that is opened through
 * getClass().getResourceAsStream. Writing always fails with IOException.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceSource implements DataSource {

    /**
     * Resolved by Class.getResourceAsStream rules: relative to this class's package unless the
     * name starts with "/".
     */
    private final String resourceName;

    private static final String[] messages = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public ResourceSource(String resourceName) {
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    /**
     * For a missing resource, getResourceAsStream returns null, so close() throws
     * NullPointerException and the catch turns it into false. A present resource is opened and
     * closed at once, giving true.
     */
    public boolean isAvailable() {
        try {
            getInputStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null rather than throwing when the resource is absent. Callers other than
     * isAvailable must check for that.
     */
    public InputStream getInputStream() throws IOException {
        return getClass().getResourceAsStream(resourceName);
    }

    /**
     * Always throws, whatever the state, because a classpath resource has no writable stream here.
     */
    public OutputStream getOutputStream() throws IOException {
        throw new IOException(messages[0]);
    }

    @Override
    public String toString() {
        return messages[1] + resourceName + '\'' +
                "";
    }
    private static char[] toXorChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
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
                case 0:chars[i] ^= 101;
                    break;
                case 1:chars[i] ^= 18;
                    break;
                case 2:chars[i] ^= 115;
                    break;
                case 3:chars[i] ^= 34;
                    break;
                default:chars[i] ^= 90;
            }
        }
        return new String(chars).intern();
    }
}
