package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the request to set the attributes of an open file:
 * request id, handle and attributes ({@link KeyedDataEvent}).
 */
public class KeyedDataCodec implements MessageCodec2 {

    public int getId() {
        // The message id this codec is registered under.
        return 10;
    }

    public Class[] getMessageClasses() {
        return new Class[] {KeyedDataEvent.class};
    }

    public void write(AbstractDataCommand command, OutputStream out) throws IOException {
        KeyedDataEvent event = (KeyedDataEvent) command;
        // Written as id, handle, attributes; read in the same order.
        UInt32.writeUInt32(event.getId(), out);
        BinaryData.writeBlock(event.getData(), out);
        CommandPayloadCodec.write(event.getKeyInfo(), out);
    }

    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        byte[] handle = BinaryData.readBlock(in);
        CommandPayload attributes = CommandPayloadCodec.read(in);
        return new KeyedDataEvent(session, id, handle, attributes);
    }
}
