/*
 * Serializes a BytesEvent as a 32-bit id followed by a data block, and reads the same two fields
 * back in that order to build a new BytesEvent bound to the given session; its message id is 0x0D.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesMessageCodec2 implements MessageCodec2 {

    public int getId() {
        return 0x0D;
    }

    public Class[] getMessageClasses() {
        return new Class[] {
            BytesEvent.class,
        };
    }

    public void write(final AbstractDataCommand command, final OutputStream out) throws IOException {
        final BytesEvent event = (BytesEvent) command;

        UInt32.writeUInt32(event.getId(), out);
        BinaryData.writeBlock(event.getData(), out);
    }

    public AbstractDataCommand read(final Session session, final InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        final byte[] data = BinaryData.readBlock(in);

        return new BytesEvent(session, id, data);
    }
}
