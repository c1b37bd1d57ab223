/*
 * A message of type 15 that carries one non-null path string. readFrom builds one from a stream by
 * reading a request id and then the path text. writeTo writes the base message's part first and
 * the path text after it. accept hands the entry to a visitor and returns the visitor's answer,
 * and toString puts a fixed string in front of the path.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathEntry extends Message implements MessageVisitable {

    public final static int TYPE = 15;

    private final String path;

    private static final String decodedString = xorDecode(toXorChars(""));

    public static Message readFrom(InputStream in) throws IOException {
        final long id = UInt32.readUInt32Safe(in);
        final String path = BinaryData.readText(in);

        return new PathEntry(id, path);
    }

    /**
     * Delegates to the public constructor for the type and the path check, then sets the request
     * id, which only readFrom supplies.
     */
    private PathEntry(long id, String path) {
        this(path);

        setRequestId(id);
    }

    public PathEntry(String path) {
        super(TYPE);

        // A null path is rejected here, so getPath and toString never see null.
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
        Assert.notNull(visitor);

        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return decodedString + path;
    }

    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }

        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, max = chars.length; max > i; i++) {
            switch (i % 5) {
                case 0 : chars[i] ^= 0x4d;
                    break;
                case 1 : chars[i] ^= 0x6a;
                    break;
                case 2 : chars[i] ^= 0x35;
                    break;
                case 3 : chars[i] ^= 0x48;
                    break;
                default: chars[i] ^= 0x12;break;
            }
        }

        return new String(chars).intern();
    }

}
