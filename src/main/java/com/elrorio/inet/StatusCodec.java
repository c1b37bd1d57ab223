package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the status reply to a file request ({@link ArgumentsEvent}): the
 * request id, the status code, the message and its language tag.
 */
public class StatusCodec implements MessageCodec2 {

    public int getId() {
        return 101;
    }

    public Class[] getMessageClasses() {
        return new Class[] {ArgumentsEvent.class};
    }

    public void write(AbstractDataCommand message, OutputStream out) throws IOException {
        ArgumentsEvent status = (ArgumentsEvent) message;
        UInt32.writeUInt32(status.getId(), out);
        // getKind carries the status code.
        UInt32.writeUInt32(status.getKind(), out);
        BinaryData.writeBlock(status.getFirst(), out);
        BinaryData.writeBlock(status.getSecond(), out);
    }

    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        // Values above Integer.MAX_VALUE become negative here.
        int code = (int) UInt32.readUInt32(in);
        // Both fields are read unconditionally, unlike StatusCodeCodec, which accepts a reply that
        // ends after the code.
        byte[] message = BinaryData.readBlock(in);
        byte[] language = BinaryData.readBlock(in);
        return new ArgumentsEvent(session, id, code, message, language);
    }
}
