/*
 * Serializes the read request: the base class writes the header with type 5, then the file handle,
 * the 64-bit offset and the 32-bit length follow, in that order.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The request of the file transfer client to read a block of an open file.
 */
public class ReadMessage extends Message {

    public static final int TYPE = 5;

    private final byte[] handle;
    private final long offset;
    private final int length;

    public ReadMessage(byte[] handle, long offset, int length) {
        super(TYPE);
        Assert.notNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The header has to come first, so the peer knows the type before it reads the fields.
        super.writeTo(out);
        BinaryData.writeBlockChecked(handle, out);
        UInt64.writeUInt64(offset, out);
        UInt32.writeUInt32(length, out);
    }
}
