package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The peer's answer that it does not know a packet of this end: the number of that packet. The
 * transport's handler leaves it to whoever waits for an answer.
 */
public class DeferredMessage extends TypedPacket implements ByteSerializable {

    /**
     * Type 3 is written first by the superclass, before the message number.
     */
    public static final int TYPE_ID = 3;

    private final long messageNumber;

    /**
     * The number is read as an unsigned 32-bit value into a long, so 4294967295 stays positive
     * rather than wrapping to -1.
     */
    public static DeferredMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return new DeferredMessage(UInt32.readUInt32Safe(in));
    }

    public DeferredMessage(long messageNumber) {
        super(TYPE_ID);
        this.messageNumber = messageNumber;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The type must go out before the number, as readFrom expects the number to follow it.
        super.writeTo(out);
        UInt32.writeUInt32Safe(messageNumber, out);
    }

    public long getMessageNumber() {
        return messageNumber;
    }

    public boolean accept(MessageVisitor visitor) {
        return visitor.handleDeferredMessage(this);
    }
}
