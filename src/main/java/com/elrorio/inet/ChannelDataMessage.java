/*
 * Carries a block of data for one channel, picked by the recipient's channel number, as a packet
 * of type 94. readFrom parses the fields that follow the type. writeTo writes the type through the
 * superclass, then the channel number and the length-prefixed data. accept hands the message and
 * its channel number to the visitor for routing.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data of a channel.
 */
public class ChannelDataMessage extends TypedPacket implements Encodable {

    public static final int MESSAGE_TYPE = 94;

    private final long recipientChannel;
    private final byte[] data;

    public static ChannelDataMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // The channel number is read before the data block, matching the order in which writeTo
        // emits them.
        long recipientChannel = UInt32.readUInt32Safe(in);
        return new ChannelDataMessage(recipientChannel, BinaryData.readBlockStrict(in));
    }

    public ChannelDataMessage(long recipientChannel, byte[] data) {
        super(MESSAGE_TYPE);
        Assert.notNull(data);
        this.recipientChannel = recipientChannel;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UInt32.writeUInt32Safe(recipientChannel, out);
        BinaryData.writeBlockChecked(data, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public byte[] getData() {
        return data;
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.routeToChannel(recipientChannel, this);
    }
}
