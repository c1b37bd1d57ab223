package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the request for the attributes of a path, not following a symbolic link: request id and path ({@link TextDataMessage}).
 */
public class TextDataMessageCodec implements MessageCodec2 {

    public int getId() {
        // This is packet type 7. The path stays raw bytes and is not decoded to text.
        return 7;
    }

    public Class[] getMessageClasses() {
        return new Class[] {TextDataMessage.class};
    }

    public void write(AbstractDataCommand command, OutputStream out) throws IOException {
        TextDataMessage request = (TextDataMessage) command;
        UInt32.writeUInt32(request.getId(), out);
        BinaryData.writeBlock(request.getData(), out);
    }

    public AbstractDataCommand read(Session session, InputStream in) throws IOException {
        // Fields are read in the order write emits them: the request id, then the path.
        long id = UInt32.readUInt32(in);
        byte[] data = BinaryData.readBlock(in);
        return new TextDataMessage(session, id, data);
    }
}
