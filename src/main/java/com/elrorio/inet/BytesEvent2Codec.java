package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the request for the attributes of a path: request id and path ({@link BytesEvent2}).
 */
public class BytesEvent2Codec implements MessageCodec2 {

    public int getId() {
        // Request number of the attribute request.
        return 17;
    }

    public Class[] getMessageClasses() {
        return new Class[] {BytesEvent2.class};
    }

    public void write(AbstractDataCommand command, OutputStream out) throws IOException {
        BytesEvent2 request = (BytesEvent2) command;
        // The request id is written as an unsigned 32-bit value and then the path as a
        // length-prefixed block. read takes them in the same order.
        UInt32.writeUInt32(request.getId(), out);
        BinaryData.writeBlock(request.getData(), out);
    }

    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        // Read as a long so that ids above 2^31 stay positive.
        long id = UInt32.readUInt32(in);
        byte[] data = BinaryData.readBlock(in);
        return new BytesEvent2(session, id, data);
    }
}
