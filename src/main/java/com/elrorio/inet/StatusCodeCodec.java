package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the status reply to a file request ({@link IndexedEvent}): the
 * request id and the status code, then an empty message and language tag.
 */
public class StatusCodeCodec implements MessageCodec2 {

    /**
     * It shares type 101 with StatusCodec, and each handler registers only one of the two.
     */
    public int getId() {
        return 101;
    }

    public Class[] getMessageClasses() {
        return new Class[] {IndexedEvent.class};
    }

    public void write(AbstractDataCommand message, OutputStream out) throws IOException {
        IndexedEvent status = (IndexedEvent) message;
        UInt32.writeUInt32(status.getId(), out);
        UInt32.writeUInt32(status.getIndex(), out);
        // Two empty blocks fill the message and language fields, so the reply keeps the full
        // status layout.
        BinaryData.writeBlock(new byte[0], out);
        BinaryData.writeBlock(new byte[0], out);
    }

    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        // Values above Integer.MAX_VALUE become negative here.
        int code = (int) UInt32.readUInt32(in);
        // A reply may end after the code. The two fields are read and dropped only when bytes
        // remain.
        if (in.available() > 0) {
            BinaryData.readBlock(in);
            BinaryData.readBlock(in);
        }
        return new IndexedEvent(session, id, code);
    }
}
