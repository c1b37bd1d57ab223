package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of a channel's end of data (message 96): the {@link LongEvent}, whose value is the
 * recipient channel.
 */
public final class ChannelEofCodec implements MessageCodecSpec {

    public int getMessageId() {
        // Message number of a channel's end of data.
        return 96;
    }

    public Class[] getMessageClasses() {
        return new Class[]{LongEvent.class};
    }

    public void write(CommandBase message, OutputStream out) throws IOException {
        // The value is the recipient channel as an unsigned 32-bit number.
        UInt32.writeUInt32(((LongEvent) message).getValue(), out);
    }

    public CommandBase read(Session session, InputStream in) throws IOException {
        return new LongEvent(session, UInt32.readUInt32(in));
    }
}
