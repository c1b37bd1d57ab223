/*
 * Base for codecs that read and write FileJob messages on byte streams. Subclasses supply an id,
 * the message class they handle and the read and write logic, while the base offers line reading
 * and a type check. ENCODING, set in the static block, is the charset readLine uses to turn bytes
 * into text.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseMessageCodec {

    protected static final String SEPARATOR = " ";

    protected static final String ENCODING;

    protected static final char NEWLINE = '\n';

    private static final String strings = xorDecode(toXorChars(""));

    /**
     * Static and mutable, so one setting affects readLine in every codec instance; when true,
     * readLine returns after at most one byte.
     */
    public static boolean singleLine;

    public abstract byte getId();

    public abstract Class getMessageClass();

    public abstract FileJob read(InputStream inputstream) throws IOException;

    public abstract void write(FileJob transfer, OutputStream outputstream)
            throws IOException;

    protected String readLine(InputStream in) throws IOException {
        boolean isFsCompatible = singleLine;
        int c;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Stops at end of stream (-1) or at byte 10; the newline is consumed but not kept, so a
        // stream already at its end yields an empty line.
        while ((c = in.read()) > -1 && c != 10) {
            buffer.write(c);
            if (isFsCompatible) {
                break;
            }
        }
        return new String(buffer.toByteArray(), ENCODING);
    }

    /**
     * Compares the exact runtime class with getMessageClass(), so a subclass of the expected
     * message class fails the assertion.
     */
    protected void checkType(FileJob transfer) {
        Assert.areEqual(transfer.getClass(), getMessageClass(), strings);
    }

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        try {
            chars[1] = chars[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x5B);
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x7D;
                    break;
                case 1:
                    key = 0x55;
                    break;
                case 2:
                    key = 0x19;
                    break;
                case 3:
                    key = 0x7A;
                    break;
                default:
                    key = 0x5B;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        ENCODING = xorDecode(toXorChars(""));
    }
}
