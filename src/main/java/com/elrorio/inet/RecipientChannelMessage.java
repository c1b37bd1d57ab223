/*
 * A TypedPacket with type id 99 that carries a single recipient channel number. readFrom reads
 * just that number, while writeTo writes the TypedPacket output first and then the number.
 * MessageVisitor3 receives the channel with the message so it can route by channel, and
 * MessageVisitor5 receives only the message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecipientChannelMessage extends TypedPacket implements Encodable, Visitable {

    public static final int TYPE_ID = 99;

    private final long recipientChannel;

    private static final String[] labels = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

    public static RecipientChannelMessage readFrom(InputStream in) throws IOException {

        Assert.notNull(in);
        // Nothing written by super.writeTo is consumed here, so the stream must already be
        // positioned at the channel value when readFrom is called.
        long recipientChannel = UInt32.readUInt32Safe(in);
        return new RecipientChannelMessage(recipientChannel);
    }

    public RecipientChannelMessage(long recipientChannel) {

        super(TYPE_ID);
        this.recipientChannel = recipientChannel;
    }

    public void writeTo(OutputStream out) throws IOException {

        super.writeTo(out);
        UInt32.writeUInt32Safe(recipientChannel, out);
    }

    public long getRecipientChannel() {

        return recipientChannel;
    }

    public void accept(MessageVisitor3 visitor) {

        Assert.notNull(visitor);
        // Passing the channel number explicitly lets the visitor pick a target channel without
        // inspecting the message.
        visitor.routeToChannel(recipientChannel, this);
    }

    public void accept(MessageVisitor5 visitor) {

        Assert.notNull(visitor);
        visitor.visit(this);
    }

    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[0]);
        // The channel is appended after labels[1], giving labels[0], labels[1], then the number,
        // for example with channel 5 it ends in 5.
        buffer.append(labels[1] + recipientChannel);
        return buffer.toString();
    }

    /*
     * PRIVATE
     */

    private static char[] decodeChars(String data) {

        char[] chars = data.toCharArray();
        // A one-character input is flipped with 0x7B; any other length is left unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x7B;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {

        // XORs each char with one of five values by index mod 5. For example, index 0 uses 69 and
        // index 7 gives 7 % 5 = 2, so 80.
        for (int i = 0, length = chars.length; length > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 69;
                case 1 -> 86;
                case 2 -> 80;
                case 3 -> 10;
                default -> 123;
            };
        }
        return new String(chars).intern();
    }

}
