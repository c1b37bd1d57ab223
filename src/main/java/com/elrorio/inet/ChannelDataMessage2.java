/*
 * Carries a block of bytes for one channel, tagged with a numeric data type code. The wire form is
 * the superclass part, the recipient channel and the type code as unsigned 32-bit values, then the
 * data as a length-checked block. `readFrom` reads the three fields in the same order `writeTo`
 * writes them after the superclass part, so the two must change together. As a message it is
 * routed by channel number through `MessageVisitor3.routeToChannel`. As a channel payload it is
 * handed straight to `ChannelVisitor.visit`.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelDataMessage2
        extends TypedPacket
        implements Encodable, ChannelVisitable {
    // fields --------------------------------------------------------
    public static final int TYPE_CODE = 0x5f;
    public static final int VERSION = 1;
    /**
     * Held as a long so the full unsigned 32-bit range fits without a sign.
     */
    private final long recipientChannel;
    private final long dataTypeCode;
    /**
     * The caller's array is stored as is and `getData` returns that same array, so changes on
     * either side show in the message.
     */
    private final byte[] data;

    // encoded constants
    private static final String[] encodedStrings = new String[]
            {

                    //0
                    decodeString(prepareKey("")),
                    //1
                    decodeString(prepareKey("")),
                    //2
                    decodeString(prepareKey(""))};


    // initialization ------------------------------------------------
    public static ChannelDataMessage2 readFrom(InputStream in)
            throws IOException {
        Assert.notNull(in);

        // The reads below must stay in the order `writeTo` writes: channel, type code, data block.
        long recipientChannel =
                UInt32.readUInt32Safe(in);

        long dataTypeCode =
                UInt32.readUInt32Safe(in);

        byte[] data =
                BinaryData.readBlockStrict(in);

        return
                new ChannelDataMessage2(recipientChannel, dataTypeCode, data);
    }

    public ChannelDataMessage2(
            long recipientChannel,
            long dataTypeCode,
            byte[] data) {
        // The type code passed up lets the superclass write this message's identifier before the
        // fields.
        super(TYPE_CODE);

        this.recipientChannel = recipientChannel;
        this.dataTypeCode = dataTypeCode;
        this.data = data;
    }

    // operations ----------------------------------------------------
    @Override
    public void writeTo(OutputStream out)
            throws IOException {
        super.writeTo(out);

        UInt32.writeUInt32Safe(recipientChannel, out);
        UInt32.writeUInt32Safe(dataTypeCode, out);
        BinaryData.writeBlockChecked(data, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getDataTypeCode() {
        return dataTypeCode;
    }

    public byte[] getData() {
        // Returns the stored array itself, not a copy.
        return data;
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);

        // Delivery depends on the visitor looking up a channel by this id; `MessageVisitor2` drops
        // the message when no channel has that id.
        visitor.routeToChannel(recipientChannel, this);
    }

    public void accept(ChannelVisitor visitor) {
        Assert.notNull(visitor);

        visitor.visit(this);
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();

        s.append(encodedStrings[0]);
        // The labels are appended in the order 0, 2, 1: label 2 goes before the channel and label
        // 1 before the type code.
        s.append(encodedStrings[2] + recipientChannel);
        s.append(encodedStrings[1] + dataTypeCode);

        return s.toString();
    }

    // helpers -------------------------------------------------------
    private static char[] prepareKey(String candidate)
    {
        // `toCharArray` gives a fresh array, so the in-place change below never touches the
        // literal.
        char[] key = candidate.toCharArray();
        // Only one-character input is altered, using the same value `decodeString` applies at
        // positions 4, 9 and so on; longer or empty input passes through.
        if(key.length == 1)
            key[0] = (char)((int)key[0] ^ 106);
        return key;
    }

    private static String decodeString(char[] chars)
    {
        // Each char is XORed in place with one of five values chosen by index modulo 5, so the key
        // repeats every five characters; an empty array gives an empty string.
        for(int i = 0, length = chars.length; i < length; i++)
        {
            int intKey;
            switch(i % 5)
            {
            case 0:
                intKey = 81;
                break;

            case 1:
                intKey = 24;
                break;

            case 2:
                intKey = 110;
                break;

            case 3:
                intKey = 23;
                break;

            default:
                intKey = 106;
                break;
            }
            char key = (char)intKey;
            chars[i] = (char)(chars[i] ^ key);
        }
        String result = new String(chars);
        // Interning returns the pooled copy, so equal results share one instance.
        return result.intern();
    }
}
