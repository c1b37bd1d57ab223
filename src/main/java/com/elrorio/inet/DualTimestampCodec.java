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

    public void write(CommandBase command, OutputStream out) throws IOException {
        final DataRangeEvent triggerEvent = (DataRangeEvent) command;

        UInt32.writeUInt32(triggerEvent.getFirstValue(), out);
        UInt32.writeUInt32(triggerEvent.getSecondValue(), out);
        BinaryData.writeBlock(triggerEvent.getFirstData(), out);
        BinaryData.writeBlock(triggerEvent.getSecondData(), out);
    }

    public CommandBase read(Session connection, InputStream in) throws IOException {
        final long eventCode1 = UInt32.readUInt32(in);
        final long eventCode2 = UInt32.readUInt32(in);
        final byte[] argument1 = BinaryData.readBlock(in);
        final byte[] argument2 = BinaryData.readBlock(in);

        return new DataRangeEvent(connection, eventCode1, eventCode2, argument1, argument2);
    }
}
