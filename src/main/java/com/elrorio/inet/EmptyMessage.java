/*
 * Defines a packet of type 82 that carries no payload. readFrom reads nothing from the stream and
 * only checks it for null, while writeTo passes straight to TypedPacket's own writing. accept
 * hands the message to a MessageVisitor3, and toString returns a fixed text decoded when the class
 * loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message of type 82 that carries no payload.
 */
public class EmptyMessage extends TypedPacket implements Encodable
{
    /**
     * 5 * 16 + 2 evaluates to 82.
     */
    public static final int TYPE = 5 * 16 + 2;

    private static final String text = decodeString(decodeChars(""));

    // First step of decoding an obfuscated string constant.
    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x42;
        return chars;
    }

    // Second step of decoding an obfuscated string constant.
    private static String decodeString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case (0):
                    ch ^= 'C';
                    break;
                case (1):
                    ch ^= 'A';
                    break;
                case (2):
                    ch ^= 'K';
                    break;
                case (3):
                    ch ^= 'V';
                    break;
                default:
                    ch ^= 'B';
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }



    /**
     * There is no body, so no bytes are consumed; the stream is required only to be non-null.
     */
    public static EmptyMessage readFrom(InputStream is) {
        Assert.notNull(is);
        return new EmptyMessage();
    }


    /**
     * Creates an empty message.
     */
    public EmptyMessage()
    {
        super(TYPE);
    }


    @Override
    public void writeTo(OutputStream os) throws IOException
    {
        // Nothing is added after the superclass output, because the message has no fields of its
        // own.
        super.writeTo(os);
    }


    public void accept(MessageVisitor3 visitor)
    {
        Assert.notNull(visitor);
        // The visitor is checked first so that a null visitor fails in Assert and not with a
        // NullPointerException here.
        visitor.handleEmptyMessage(this);
    }


    @Override
    public String toString()
    {
        return text;
    }
}
