package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of a channel's close (message 97): the {@link LongRequest}, whose value is the recipient
 * channel.
 */
public final class ChannelCloseCodec implements MessageCodecSpec {

    public int getMessageId() {
        // Message number of a channel close.
        return 97;
    }

    public Class[] getMessageClasses() {
        return new Class[]{LongRequest.class};
    }

    public void write(CommandBase message, OutputStream out) throws IOException {
        // The value is the recipient channel as an unsigned 32-bit number.
        UInt32.writeUInt32(((LongRequest) message).getValue(), out);
    }

    public CommandBase read(Session session, InputStream in) throws IOException {
        return new LongRequest(session, UInt32.readUInt32(in));
    }
}
