/*
 * Encodes and decodes DataRangeEvent messages under message id 92, as two UInt32 values followed
 * by two byte blocks.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DualTimestampCodec implements MessageCodecSpec {

    public int getMessageId() {
        return 92;
    }

    public Class[] getMessageClasses() {
        return new Class[]{DataRangeEvent.class};
    }

    /**
     * The field order here must match read: start, length, start data, then end data.
     */
    public void write(CommandBase command, OutputStream out) throws IOException {
        final DataRangeEvent triggerEvent = (DataRangeEvent) command;

        UInt32.writeUInt32(triggerEvent.getStart(), out);
        UInt32.writeUInt32(triggerEvent.getLength(), out);
        BinaryData.writeBlock(triggerEvent.getStartData(), out);
        BinaryData.writeBlock(triggerEvent.getEndData(), out);
    }

    /**
     * Reads the four values in the order write produced them and passes them to DataRangeEvent in
     * that same order.
     */
    public CommandBase read(Session connection, InputStream in) throws IOException {
        final long eventCode1 = UInt32.readUInt32(in);
        final long eventCode2 = UInt32.readUInt32(in);
        final byte[] argument1 = BinaryData.readBlock(in);
        final byte[] argument2 = BinaryData.readBlock(in);

        return new DataRangeEvent(connection, eventCode1, eventCode2, argument1, argument2);
    }
}
