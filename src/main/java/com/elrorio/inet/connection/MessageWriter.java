package com.elrorio.inet.connection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes messages as packets: the length of the packet as an unsigned 32-bit number, then the
 * packet.
 */
public class MessageWriter {

    private final DataOutputStream out;

    public MessageWriter(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    /**
     * Synchronized so that one message's length and bytes never interleave with another thread's
     * on the same stream.
     */
    public synchronized void write(Message message) throws IOException {
        // The message is buffered first because its length has to go out before it.
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        message.writeTo(packet);
        out.writeInt(packet.size());
        packet.writeTo(out);
        out.flush();
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            // the peer is gone
        }
    }
}
