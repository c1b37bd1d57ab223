/*
 * Parses and writes the channel open message: after the message type it carries the channel type
 * as a length-prefixed US-ASCII block, then three unsigned 32-bit numbers (sender channel, initial
 * window, largest packet), then the type-specific bytes. readFrom rebuilds the request from a
 * stream that starts at the channel type, and writeTo emits the same order. accept hands the
 * request to the visitor's channel-open handler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Asks the peer to open a channel: the channel's type, the sender's number of it, the window and
 * largest packet the sender takes, and the data of the type.
 */
public class ChannelOpenRequest extends TypedPacket implements Encodable {

    public static final int MESSAGE_TYPE = 90;

    private final String channelType;
    private final long senderChannel;
    private final long maxPacketSize;
    private final long initialWindowSize;
    private final byte[] data;

    public static ChannelOpenRequest readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // The type string is decoded as US-ASCII to match the encoding writeTo uses.
        String channelType = new String(BinaryData.readBlockStrict(in), StandardCharsets.US_ASCII);
        long senderChannel = UInt32.readUInt32Safe(in);
        long initialWindowSize = UInt32.readUInt32Safe(in);
        long maxPacketSize = UInt32.readUInt32Safe(in);
        // The type-specific data is whatever available() reports as left, so the stream must
        // report every remaining byte, as a byte-array stream does.
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);
        // The constructor takes the largest packet before the window, the reverse of their order
        // on the wire.
        return new ChannelOpenRequest(channelType, senderChannel, maxPacketSize, initialWindowSize, data);
    }

    public ChannelOpenRequest(String channelType, long senderChannel, long maxPacketSize, long initialWindowSize,
                              byte[] data) {
        super(MESSAGE_TYPE);
        Assert.notNull(channelType);
        Assert.notNull(data);
        this.channelType = channelType;
        this.senderChannel = senderChannel;
        this.maxPacketSize = maxPacketSize;
        this.initialWindowSize = initialWindowSize;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The base class writes the message type first; readFrom expects its stream to be past
        // that.
        super.writeTo(out);
        BinaryData.writeBlockChecked(channelType.getBytes(StandardCharsets.US_ASCII), out);
        UInt32.writeUInt32Safe(senderChannel, out);
        UInt32.writeUInt32Safe(initialWindowSize, out);
        UInt32.writeUInt32Safe(maxPacketSize, out);
        out.write(data);
    }

    public String getChannelType() {
        return channelType;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    /**
     * Returns the array held by the request, so callers share it.
     */
    public byte[] getData() {
        return data;
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.handleChannelOpen(this);
    }
}
