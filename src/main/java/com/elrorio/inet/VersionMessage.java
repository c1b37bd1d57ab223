/*
 * Message with type VERSION that carries an int version number. writeTo emits the type as one
 * unsigned byte followed by the version as a 32-bit value. readFrom reads only the version, so the
 * caller must already have consumed the type byte. accept hands the message to a MessageVisitor4
 * and returns the visitor's result.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VersionMessage
    extends Message implements MessageVisitable {

    /**
     * Passed to the base class as the message type; it is unrelated to the version value each
     * instance carries.
     */
    public static final int VERSION = 0x01;

    private final int version;
    private static final String strings = xorDecode(toXorChars(""));

    public static Message readFrom(final InputStream in) throws IOException {
        final int version = UInt32.readUInt32AsInt(in);
        return new VersionMessage(version);
    }

    public VersionMessage(final int version) {
        super(VERSION);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public void writeTo(final OutputStream os) throws IOException {
        Assert.notNull(os);
        UnsignedByte.writeUnsignedByte(type, os);
        UInt32.writeIntValue(version, os);
    }

    /**
     * Double dispatch: the visitor's visit overload for VersionMessage decides what to do and
     * which message to return.
     */
    public Message accept(final MessageVisitor4 visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // Prefixes the version number with the class's one prepared label string.
        return strings + version;
    }

    private static char [] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        try {
            chars[1] = chars[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x5D);
        }
        return chars;
    }

    private static String xorDecode(final char [] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x0C;
                    break;
                case 1:
                    key = 0x0C;
                    break;
                case 2:
                    key = 0x76;
                    break;
                case 3:
                    key = 0x1B;
                    break;
                default:
                    key = 0x5D;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
