package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the answer that a channel request succeeded (message 99): the
 * {@link ChannelSuccessEvent}, whose value is the recipient channel.
 */
public final class ChannelSuccessCodec implements MessageCodecSpec {

    /**
     * The message id is written outside this codec; write and read handle only the 32-bit body.
     */
    public int getMessageId() {
        return 99;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ChannelSuccessEvent.class};
    }

    public void write(CommandBase message, OutputStream out) throws IOException {
        // The only field is the recipient channel, written as an unsigned 32-bit number.
        UInt32.writeUInt32(((ChannelSuccessEvent) message).getValue(), out);
    }

    public CommandBase read(Session session, InputStream in) throws IOException {
        return new ChannelSuccessEvent(session, UInt32.readUInt32(in));
    }
}
