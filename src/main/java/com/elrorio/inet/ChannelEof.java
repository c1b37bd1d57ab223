/*
 * Models a channel end-of-file packet that carries one recipient channel number and passes message
 * id 96 to the TypedPacket superclass. writeTo emits the superclass part first and then the
 * channel number as an unsigned 32-bit value. readFrom reads only that channel number, so the
 * bytes that super.writeTo emits must already be consumed from the stream. The two accept
 * overloads let one visitor kind route the packet by its channel and another handle it directly.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Referenced classes of package com.elrorio.inet:
//            TypedPacket, MessageVisitor3, MessageVisitor5, UInt32

public class ChannelEof extends TypedPacket
    implements Encodable, Visitable
{

    public ChannelEof(long l)
    {
        super(96);
        recipientChannel = l;
    }

    public static ChannelEof readFrom(InputStream inputstream)
        throws IOException
    {
        Assert.notNull(inputstream);
        // The channel is read as an unsigned 32-bit value into a long, so values above
        // Integer.MAX_VALUE survive without turning negative.
        long l = UInt32.readUInt32Safe(inputstream);
        return new ChannelEof(l);
    }

    @Override
    public void writeTo(OutputStream outputstream)
        throws IOException
    {
        // The superclass part goes out before the channel number, and a reader must consume the
        // stream in that same order.
        super.writeTo(outputstream);
        UInt32.writeUInt32Safe(recipientChannel, outputstream);
    }

    public long getRecipientChannel()
    {
        return recipientChannel;
    }

    public void accept(MessageVisitor3 visitor)
    {
        Assert.notNull(visitor);
        // Hands over the channel number along with the packet, so this visitor can dispatch on the
        // number without inspecting the packet.
        visitor.routeToChannel(recipientChannel, this);
    }

    public void accept(MessageVisitor5 visitor)
    {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    @Override
    public String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(strings[0]);
        // The label in strings[1] is concatenated straight onto the number, which gives a single
        // line of the form prefix, label, channel.
        stringbuffer.append(strings[1] + recipientChannel);
        return stringbuffer.toString();
    }

    /**
     * Returns the characters of s as they are, except that a one-character input has its only char
     * XORed with 0x7F.
     */
    private static char[] encodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            int i = 0;
            chars[i] = (char)(chars[i] ^ 0x7F);
        }
        return chars;
    }

    /**
     * Works in place: each char is XORed with a key chosen by its index mod 5 (58, 62, 43, 109,
     * then 127 for index 4), so index 7 uses 43. The mutated input array then becomes an interned
     * String.
     */
    private static String decodeString(char chars[])
    {
        int i = chars.length;
        char result[] = chars;
        int j = 0;
        char target[];
        for(int k = i; k > j; k = i)
        {
            target = chars;
            int l = j;
            char c = chars[j];
            int key;
            switch(j % 5)
            {
            case 0: // '\0'
                key = 58;
                break;

            case 1: // '\001'
                key = 62;
                break;

            case 2: // '\002'
                key = 43;
                break;

            case 3: // '\003'
                key = 109;
                break;

            default:
                key = 127;
                break;
            }
            target[l] = (char)(c ^ key);
            j++;
        }

        return (new String(result)).intern();
    }

    public static final int messageId = 96;
    private final long recipientChannel;
    /**
     * Both entries are computed once at class load, and toString is their only reader here.
     */
    private static final String strings[] = {
        decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

}
