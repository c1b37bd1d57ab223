package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the packet that accepts a service a client asked for ({@link ByteArrayEvent}: the
 * service's name).
 */
public final class ServiceAcceptCodec implements MessageCodecSpec {

    public int getMessageId() {
        return 6;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ByteArrayEvent.class};
    }

    public void write(CommandBase command, OutputStream out) throws IOException {
        // The name goes out as a length-prefixed block. read expects the same framing rather than
        // taking the rest of the packet.
        BinaryData.writeBlock(((ByteArrayEvent) command).getData(), out);
    }

    public CommandBase read(Session session, InputStream in) throws IOException {
        return new ByteArrayEvent(session, BinaryData.readBlock(in));
    }
}
