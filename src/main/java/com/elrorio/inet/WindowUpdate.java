package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives the peer more room in a channel's window: the bytes it may send more.
 */
public class WindowUpdate extends TypedPacket implements Encodable {

    public static final int MESSAGE_TYPE = 93;

    private final long recipientChannel;
    private final long bytesToAdd;

    /**
     * The stream starts at the recipient channel: whatever the superclass writes has already been
     * consumed. Both fields are unsigned 32-bit numbers.
     */
    public static WindowUpdate readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long recipientChannel = UInt32.readUInt32Safe(in);
        return new WindowUpdate(recipientChannel, UInt32.readUInt32Safe(in));
    }

    public WindowUpdate(long recipientChannel, long bytesToAdd) {
        super(MESSAGE_TYPE);
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The superclass part goes first, then the channel and the byte count, in the order
        // readFrom takes them.
        super.writeTo(out);
        UInt32.writeUInt32Safe(recipientChannel, out);
        UInt32.writeUInt32Safe(bytesToAdd, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getBytesToAdd() {
        return bytesToAdd;
    }

    /**
     * The recipient channel decides which channel receives this update.
     */
    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.routeToChannel(recipientChannel, this);
    }
}
