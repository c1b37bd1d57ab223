/*
 * Message of type 17 that carries one path string. readFrom reads a 32-bit unsigned request id and
 * then the path text, then sets the id on the new message. writeTo writes the superclass part
 * followed by the path. accept passes the message to a MessageVisitor4 and returns whatever that
 * visitor's visit returns.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage2
        extends Message
        implements MessageVisitable
{
    public static final int TYPE = 17;
    private final String path;
    private static final String literals =  charsToString(stringToChars(""));

    public static Message readFrom(InputStream in) throws IOException
    {
        // The id comes before the path, in the same order writeTo places them after the superclass
        // part.
        long channel = UInt32.readUInt32Safe(in);
        Message message = new PathMessage2(BinaryData.readText(in));
        message.setRequestId(channel);
        return message;
    }

    public PathMessage2(String path)
    {
        super(TYPE);

        // A null path is rejected here, so getPath, writeTo and toString never see null.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    @Override
    public void writeTo(OutputStream out)
            throws IOException
    {
        super.writeTo(out);
        BinaryData.writeText(path, out);
    }

    public Message accept(MessageVisitor4 visitor) throws IOException
    {
        // A null visitor is rejected before dispatch instead of failing inside visit.
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return literals + path;
    }

    /**
     * A one-character string has its char XORed with 88. Other lengths stay unchanged.
     */
    private static char[] stringToChars(String str)
    {
        char[] chars = str.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 88;
        }
        return chars;
    }

    // XOR-decodes an embedded string literal
    private static String charsToString(char[] chars)
    {
        // The keys 110, 119, 83, 65 and 88 cycle by j % 5; index 1 uses 119 and index 6 uses it
        // again.
        for(int j = 0, len = chars.length; j < len; ++j)
        {
            char c = chars[j];
            switch(j % 5)
            {
                case 0:
                    c ^= 110;
                    break;
                case 1:
                    c ^= 119;
                    break;
                case 2:
                    c ^= 83;
                    break;
                case 3:
                    c ^= 65;
                    break;
                default:
                    c ^= 88;
                    break;
            }
            chars[j] = c;
        }
        return new String(chars).intern();
    }
}
