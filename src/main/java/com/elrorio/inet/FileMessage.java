/*
 * Binary message of type 11 carrying a path. writeTo writes the base Message fields through
 * super.writeTo and then the path with BinaryData.writeText. readFrom rebuilds a message from an
 * unsigned 32-bit id followed by the path text, and the private constructor attaches that id as
 * the request id. accept hands the message to a MessageVisitor4 and returns the visitor's reply.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileMessage extends Message implements MessageVisitable {

    public static final int TYPE = 11;

    private final String path;

    public static Message readFrom(InputStream in) throws IOException {
        // Field order is id first, then path text; changing it breaks reading of existing streams.
        long id = UInt32.readUInt32Safe(in);
        String file = BinaryData.readText(in);
        return new FileMessage(id, file);
    }

    private FileMessage(long id, String path) {
        // Goes through the public constructor so that the path null check and the TYPE value still
        // apply, then sets the id.
        this(path);
        setRequestId(id);
    }

    public FileMessage(String path) {
        super(TYPE);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BinaryData.writeText(path, out);
    }

    public Message accept(MessageVisitor4 visitor) throws IOException {
        // The visitor is checked before the call, so a null visitor is caught here rather than
        // inside visit.
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // The request id is not part of this text; prefix is built once at class load.
        return prefix + path;
    }

    // Reverses the XOR obfuscation applied to string literals
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five positions by index.
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed here and then again by decodeString at index 0.
            chars[0] ^= 112;
        }

        return chars;
    }

    private static final String prefix = decodeString(toCharKey(""));

}
