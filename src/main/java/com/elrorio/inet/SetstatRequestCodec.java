/*
 * Codec id 9 for ChannelDataEvent. It writes an unsigned 32-bit id, a data block and the target
 * payload through CommandPayloadCodec. It reads those three fields back in the same order to build
 * a new event for the session. The cast in write throws ClassCastException for any other command
 * type.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetstatRequestCodec implements MessageCodec2 {

    public int getId() {

        return 9;
    }

    public Class[] getMessageClasses() {

        return new Class[] {ChannelDataEvent.class};
    }

    public void write(AbstractDataCommand command, OutputStream out) throws IOException {

        ChannelDataEvent event = (ChannelDataEvent)command;
        UInt32.writeUInt32(event.getId(), out);
        BinaryData.writeBlock(event.getData(), out);
        CommandPayloadCodec.write(event.getTarget(), out);
    }

    public AbstractDataCommand read(Session session, InputStream in) throws IOException {

        long channelId = UInt32.readUInt32(in);
        byte[] data = BinaryData.readBlock(in);
        CommandPayload payload = CommandPayloadCodec.read(in);
        return new ChannelDataEvent(session, channelId, data, payload);
    }
}
