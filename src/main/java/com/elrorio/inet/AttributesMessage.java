/*
 * Message of type 105 that carries a SessionInfo. readFrom reads a 32-bit unsigned request id,
 * then the SessionInfo, and sets the id on the new message. writeTo lets Message write its own
 * part first and then appends the attributes.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AttributesMessage
        extends Message
{
    public static final int TYPE = 105;
    private final SessionInfo attributes;
    private static final String literals = charsToString(stringToChars(""));

    public static Message readFrom(InputStream in) throws IOException
    {
        // The 32-bit unsigned field is held in a long, so values above Integer.MAX_VALUE still
        // fit. It becomes the message's request id.
        long channel = UInt32.readUInt32Safe(in);
        Message message = new AttributesMessage(SessionInfo.read(in));
        message.setRequestId(channel);
        return message;
    }

    public AttributesMessage(SessionInfo attributes)
    {
        super(TYPE);

        Assert.notNull(attributes);
        this.attributes = attributes;
    }

    public SessionInfo getAttrs()
    {
        return attributes;
    }

    @Override
    public void writeTo(OutputStream out)
            throws IOException
    {
        // The superclass part must come before the attributes, because readFrom expects the
        // SessionInfo bytes right after the id.
        super.writeTo(out);
        attributes.write(out);
    }

    @Override
    public String toString()
    {
        return literals + attributes;
    }

    /**
     * A one-character string has its char XORed with 81. Any other length is returned unchanged.
     */
    private static char[] stringToChars(String str)
    {
        char[] chars = str.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 81;
        }
        return chars;
    }

    // XOR-decodes an embedded string literal
    private static String charsToString(char[] chars)
    {
        // Positions cycle through the keys 25, 101, 103, 36 and 81 by j % 5, so index 6 gets 101.
        // The array is rewritten in place before it is interned.
        for(int j = 0, len = chars.length; j < len; ++j)
        {
            char c = chars[j];
            switch(j % 5)
            {
                case 0:
                    c ^= 25;
                    break;
                case 1:
                    c ^= 101;
                    break;
                case 2:
                    c ^= 103;
                    break;
                case 3:
                    c ^= 36;
                    break;
                default:
                    c ^= 81;
                    break;
            }
            chars[j] = c;
        }
        return new String(chars).intern();
    }
}
