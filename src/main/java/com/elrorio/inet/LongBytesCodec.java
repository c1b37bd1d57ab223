/*
 * Encodes and decodes LongBytesCommand messages under id 103, as a UInt32 id followed by one byte
 * block.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesCodec implements MessageCodec2 {

    public int getId() {
        return 103;
    }

    public Class[] getMessageClasses() {
        return new Class[] {LongBytesCommand.class};
    }

    public void write(AbstractDataCommand command, OutputStream out) throws IOException {
        final LongBytesCommand longBytesEvent = (LongBytesCommand) command;

        UInt32.writeUInt32(longBytesEvent.getId(), out);
        BinaryData.writeBlock(longBytesEvent.getData(), out);
    }

    /**
     * Reads the id and then the data, the same order write uses, and wraps them together with the
     * session in a LongBytesCommand.
     */
    public AbstractDataCommand read(Session connection, InputStream in) throws IOException {
        final long id = UInt32.readUInt32(in);
        final byte[] data = BinaryData.readBlock(in);

        return new LongBytesCommand(connection, id, data);
    }

}
