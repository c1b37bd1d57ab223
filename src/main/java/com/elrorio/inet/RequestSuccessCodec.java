package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the answer that a global request succeeded (message 81): the {@link ByteArrayRequest},
 * whose data is the rest of the packet (what the request answers, if anything).
 */
public final class RequestSuccessCodec implements MessageCodecSpec {

    public int getMessageId() {
        return 81;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ByteArrayRequest.class};
    }

    public void write(CommandBase message, OutputStream out) throws IOException {
        // Writes the data bare, with no length prefix, because read takes back everything that
        // remains.
        out.write(((ByteArrayRequest) message).getData());
    }

    public CommandBase read(Session session, InputStream in) throws IOException {
        // The data is whatever the stream still has available, so the stream must hold exactly the
        // rest of this packet. An empty rest gives an empty array.
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);
        return new ByteArrayRequest(session, data);
    }
}
