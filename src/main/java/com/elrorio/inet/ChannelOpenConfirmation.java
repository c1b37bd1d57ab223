/*
 * Packet of message type 91 that carries a recipient channel, a sender channel, an initial window
 * size, a maximum packet size and trailing bytes. writeTo first calls super.writeTo and then emits
 * the four numbers as unsigned 32-bit values, followed by the raw data. readFrom parses the same
 * fields in the same order. It reads nothing before the recipient channel, so the caller must
 * already have consumed whatever super.writeTo adds. accept passes the packet to a
 * MessageVisitor3, and toString lists the four numbers.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelOpenConfirmation extends TypedPacket implements Encodable {

    /**
     * Type code that the constructor gives to TypedPacket.
     */
    public static final int MESSAGE_TYPE = 91;

    /**
     * Kept as long so that the whole unsigned 32-bit range, 0 to 4294967295, fits without turning
     * negative.
     */
    private final long recipientChannel;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    /**
     * Whatever follows the four numbers. It is stored by reference and has no null check.
     */
    private final byte[] data;

    private static final String[] strings = new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public static ChannelOpenConfirmation readFrom(InputStream input) throws IOException {
        Assert.notNull(input);

        long recipientChannel = UInt32.readUInt32Safe(input);
        long senderChannel = UInt32.readUInt32Safe(input);
        long initialWindowSize = UInt32.readUInt32Safe(input);
        long maxPacketSize = UInt32.readUInt32Safe(input);

        // The length of the trailing data is whatever input.available() reports once the four
        // numbers are read. readFrom therefore depends on the stream reporting exactly the rest of
        // this packet, as an in-memory stream over one packet does.
        byte[] data = new byte[input.available()];

        IOTools.read(data, input);

        return new ChannelOpenConfirmation(recipientChannel, senderChannel, initialWindowSize, maxPacketSize, data);
    }

    /**
     * No field is validated here. writeTo later hands data to OutputStream.write, which needs a
     * non-null array, and the UInt32 writers receive the numbers as given.
     */
    public ChannelOpenConfirmation(long recipientChannel, long senderChannel, long initialWindowSize,
            long maxPacketSize, byte[] data) {
        super(MESSAGE_TYPE);
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        // The header from TypedPacket comes first, then the fields in the exact order readFrom
        // reads them. Reordering these lines would break that symmetry.
        super.writeTo(output);

        UInt32.writeUInt32Safe(recipientChannel, output);
        UInt32.writeUInt32Safe(senderChannel, output);
        UInt32.writeUInt32Safe(initialWindowSize, output);
        UInt32.writeUInt32Safe(maxPacketSize, output);
        output.write(data);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Double dispatch: the visitor gets the concrete type through handleChannelOpenConfirmation,
     * so no cast is needed on its side.
     */
    public void accept(MessageVisitor3 visitor3) {
        Assert.notNull(visitor3);
        visitor3.handleChannelOpenConfirmation(this);
    }

    @Override
    public String toString() {
        // Only strings[3] and the four labelled numbers are appended. The trailing data is left
        // out.
        StringBuffer toStringBuffer = new StringBuffer();
        toStringBuffer.append(strings[3]);
        toStringBuffer.append(strings[4] + recipientChannel);
        toStringBuffer.append(strings[2] + senderChannel);
        toStringBuffer.append(strings[0] + initialWindowSize);
        toStringBuffer.append(strings[1] + maxPacketSize);

        return toStringBuffer.toString();
    }

    /**
     * A one-character input is XORed with 1, and longer inputs pass through untouched.
     */
    private static char[] decodeChars(String s) {
        char[] ch = s.toCharArray();
        if (ch.length == 1) {
            ch[0] = (char) (ch[0] ^ 1);
        }
        return ch;
    }

    /**
     * The key for each char depends on its index modulo 5, and cases 0 and default share key 1.
     * For example, indexes 0, 4, 5 and 9 all XOR with 1.
     */
    private static String decodeString(char[] ch) {
        int l = ch.length;
        for (int i = 0; i < l; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: // '\0'
                    k = 1;
                    break;

                case 1: // '\001'
                    k = 20;
                    break;

                case 2: // '\002'
                    k = 96; // '`'
                    break;

                case 3: // '\003'
                    k = 29;
                    break;

                default:
                    k = 1;
                    break;
            }
            ch[i] = (char) (ch[i] ^ k);
        }
        return (new String(ch)).intern();
    }

}
