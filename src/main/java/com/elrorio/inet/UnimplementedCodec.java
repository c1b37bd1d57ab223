package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the {@link OffsetEvent}: the sequence number of the message that
 * could not be read.
 */
public final class UnimplementedCodec implements MessageCodecSpec {

    public int getMessageId() {
        return 3;
    }

    public Class[] getMessageClasses() {
        return new Class[] {OffsetEvent.class};
    }

    public void write(CommandBase message, OutputStream out) throws IOException {
        UInt32.writeUInt32(((OffsetEvent) message).getOffset(), out);
    }

    public CommandBase read(Session session, InputStream in) throws IOException {
        return new OffsetEvent(session, UInt32.readUInt32(in));
    }
}
