package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request that the file transfer client sends as the caller built it: the
 * bytes hold the whole packet, its type first.
 */
public class RawMessage extends Message {

    private final byte[] packet;

    public RawMessage(byte[] packet) {
        // The type is the first byte read unsigned, e.g. 0xFA gives 250; an empty packet gets type
        // 0. A null packet already throws NullPointerException here.
        super(packet.length > 0 ? packet[0] & 0xFF : 0);
        Assert.notNull(packet);
        this.packet = packet;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The type is not written on its own: it goes out as the packet's first byte.
        out.write(packet);
    }
}
