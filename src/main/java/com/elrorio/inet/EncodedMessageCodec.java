package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the request to create a directory: request id, path and
 * the attributes of the new directory ({@link EncodedMessage}).
 */
public class EncodedMessageCodec implements MessageCodec2 {

    /**
     * Message 14. The fields are the request id, the path block, then the attributes.
     */
    public int getId() {
        return 14;
    }

    public Class[] getMessageClasses() {
        return new Class[] {EncodedMessage.class};
    }

    public void write(AbstractDataCommand message, OutputStream out) throws IOException {
        // Only an EncodedMessage is accepted. The order here must match read.
        EncodedMessage request = (EncodedMessage) message;
        UInt32.writeUInt32(request.getId(), out);
        BinaryData.writeBlock(request.getData(), out);
        CommandPayloadCodec.write(request.getPeer(), out);
    }

    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        byte[] path = BinaryData.readBlock(in);
        // The attributes follow the path directly; nothing is read after them.
        CommandPayload attributes = CommandPayloadCodec.read(in);
        return new EncodedMessage(session, id, path, attributes);
    }
}
