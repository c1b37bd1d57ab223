/*
 * A message of type 19 carrying one path string. readFrom reads a request id and then the text,
 * builds the message and sets the id. writeTo writes the base fields and then the path, matching
 * that order. accept hands the message to a MessageVisitor4 and returns what the visitor produces;
 * toString prints a decoded prefix before the path.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage3 extends Message implements MessageVisitable
{
    /**
     * Passed to the Message constructor as this message's type code.
     */
    public static final int PATH_TYPE = 19;

    /**
     * Never null; the constructor asserts it.
     */
    private final String path;
    private static final String prefix = decodeStrings(toKeyChars(""));

    public static Message readFrom(InputStream in) throws IOException
    {
        // The id is read first but applied after construction, since the constructor takes only
        // the path.
        long requestId = UInt32.readUInt32Safe(in);
        String path = BinaryData.readText(in);
        Message message = new PathMessage3(path);
        message.setRequestId(requestId);
        return message;
    }

    public PathMessage3(String path)
    {
        super(PATH_TYPE);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        super.writeTo(out);
        BinaryData.writeText(path, out);
    }

    public Message accept(MessageVisitor4 visitor) throws IOException
    {
        // A null visitor is rejected by Assert before dispatch.
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    @Override
    public String toString()
    {
        // The base class's toString output is not included, so the request id does not appear.
        return prefix + path;
    }

    /**
     * Only a one-character string is changed, by XOR with 106, before decodeStrings runs.
     */
    private static char[] toKeyChars(String val) {
        char chars[] = val.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 106);
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeStrings(char val[]) {
        int key[] = {40, 101, 97, 53, 106};
        for (int i = 0, length = val.length; i < length; i++)
            val[i] = (char) (val[i] ^ key[i % key.length]);
        return new String(val).intern();
    }

}
